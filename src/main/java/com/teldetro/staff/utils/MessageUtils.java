/*
 * Holds the staff plugin's chat text in two built-in language tables, ru and en, and turns keyed
 * templates with filled placeholders into coloured chat output. A per-player language choice, kept
 * in memory by UUID and defaulting to ru, decides which table a lookup reads. Unknown language
 * codes fall back to ru, and unknown keys come back as the key itself. Lookups substitute %name%
 * placeholders from name/value argument pairs and add the shared prefix where needed. The send and
 * broadcast methods turn the & colour codes into Adventure components for players and the console.
 */
package com.teldetro.staff.utils;

import com.teldetro.staff.TeldetroStaff;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Static-only helper: every member is static, so the tables and language choices live as long as
 * the loaded class.
 */
public class MessageUtils {

    /**
     * Prepended by getMessage, both sendMessage overloads (the keyed one through getMessage),
     * sendKeyed and both broadcasts, but not by getRawMessage. The codes use & rather than the
     * section sign, so the prefix must pass through LEGACY_SERIALIZER before display.
     */
    private static final String PREFIX = "&8[&6TeldetroStaff&8] &7";
    /**
     * Parses and writes legacy colour codes written with &, such as &6 or &c; all colouring in
     * this class goes through this one instance.
     */
    private static final LegacyComponentSerializer LEGACY_SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    /**
     * Language code chosen per player UUID. Entries are only added or overwritten, never removed,
     * and nothing in this class saves them, so choices last until the class is unloaded; a player
     * with no entry reads ru.
     */
    private static final Map<UUID, String> playerLanguages = new HashMap<>();

    /**
     * Maps a language code to a table of message key to template. Only ru and en are filled, in
     * the static block below, and ru is also the fallback table for any other code.
     */
    private static final Map<String, Map<String, String>> messages = new HashMap<>();

    static {
        // Russian templates. Placeholders are written %name% and are filled by the lookup methods
        // from name/value pairs, so a caller passes the name without the percent signs, for
        // example "player".
        Map<String, String> ru = new HashMap<>();
        ru.put("no_permission", "&cУ вас нет прав!");
        ru.put("player_not_found", "&cИгрок не найден!");
        ru.put("invalid_arguments", "&cНеверные аргументы! Использование: &7%usage%");
        ru.put("check_started", "&aНачата проверка игрока &e%player%");
        ru.put("check_time", "&7Время: &f%time% секунд");
        ru.put("check_freeze", "&cВы на проверке! Не двигайтесь и не выходите с сервера!");
        ru.put("check_contact", "&eС вами свяжется администратор.");
        ru.put("check_broadcast", "&e%player% &6на проверке у &e%moderator%");
        ru.put("check_passed", "&aПроверка успешно пройдена!");
        ru.put("check_passed_broadcast", "&a%player% &6прошёл проверку");
        ru.put("check_failed", "&c%player% &6не прошёл проверку! Причина: &e%reason%");
        ru.put("check_stopped", "&aПроверка игрока &e%player% &aзавершена");
        ru.put("check_added_time", "&aДобавлено &e%minutes% &aминут к проверке &e%player%");
        ru.put("check_time_extended", "&eВремя проверки увеличено на &a%minutes% &eминут");
        ru.put("freeze_message", "&cВас заморозил &e%moderator%");
        ru.put("freeze_warning", "&cНе двигайтесь и не выходите с сервера!");
        ru.put("unfreeze_message", "&aВас разморозили!");
        ru.put("check_point_set", "&aСохранена точка проверки: &fX=%x% Y=%y% Z=%z%");
        ru.put("check_point_reset", "&aТочка проверки сброшена!");
        ru.put("check_point_usage", "&7Теперь проверки будут начинаться с позиции игрока");
        ru.put("check_setpos_usage", "&aИспользуется сохранённая точка проверки");
        ru.put("already_checked", "&cЭтот игрок уже на проверке!");
        ru.put("cant_check_self", "&cВы не можете начать проверку самого себя!");
        ru.put("no_active_check", "&cУ вас нет активных проверок!");
        ru.put("no_check_history", "&cИстория проверок для &e%player% &cне найдена");
        ru.put("check_history_header", "&6=== История проверок &e%player% &6===");
        ru.put("check_history_entry", "&7- &f%date% &7| %status% &7| Модератор: &f%moderator%");
        ru.put("status_passed", "&aПРОЙДЕНА");
        ru.put("status_failed", "&cПРОВАЛЕНА");
        ru.put("player_banned", "&c%player% &6был забанен модератором &c%moderator% &6Причина: &c%reason% &6Срок: &c%duration%");
        ru.put("tempban_usage", "&cИспользование: /tempban <ник> <причина> <срок(в днях)>");
        ru.put("tempban_example", "&7Пример: /tempban PlayerName Спам 7");
        ru.put("invalid_duration", "&cСрок должен быть числом (дни)!");
        ru.put("invalid_time_format", "&cНеверный формат времени!");
        ru.put("time_positive", "&cВремя должно быть больше 0!");
        ru.put("invalid_coordinates", "&cНеверный формат координат!");
        ru.put("coordinates_example", "&7Пример: /check setpos 100 64 200");
        ru.put("check_help_header", "&6=== Команды /check ===");
        ru.put("check_help_start", "&7/check start <ник> &f- Начать проверку игрока");
        ru.put("check_help_stop", "&7/check stop &f- Отпустить игрока с проверки");
        ru.put("check_help_tempban", "&7/check tempban <причина> <срок(дни)> &f- Забанить игрока на проверке");
        ru.put("check_help_addtime", "&7/check addtime <минуты> &f- Добавить время к проверке");
        ru.put("check_help_setpos", "&7/check setpos <x> <y> <z> &f- Установить точку проверки");
        ru.put("check_help_setpos_reset", "&7/check setpos reset &f- Сбросить точку проверки");
        ru.put("check_help_info", "&7/check info <ник> &f- Информация о всех проверках игрока");
        ru.put("freeze_usage", "&cИспользование: /freeze [ник]");
        ru.put("freeze_frozen", "&aЗаморожен &e%player%");
        ru.put("freeze_unfrozen", "&aРазморожен &e%player%");
        ru.put("freeze_unfrozen_target", "&aВас разморозили!");
        ru.put("freeze_move_warning", "&cВы заморожены! Пожалуйста, не двигайтесь!");
        ru.put("freeze_move_alert", "&c%player% &eпытается двигаться во время заморозки!");
        ru.put("freeze_quit_alert", "&c%player% &eвышел с сервера во время заморозки модератором &c%moderator%");
        ru.put("freeze_no_target", "&cУ вас нет замороженных игроков!");
        ru.put("freeze_no_permission", "&cУ вас нет прав на заморозку!");
        ru.put("inventorysee_usage", "&cИспользование: /inventorysee <ник>");
        ru.put("enderchestsee_usage", "&cИспользование: /enderchestsee <ник>");
        ru.put("viewing_inventory", "&aПросмотр инвентаря &e%player%");
        ru.put("viewing_enderchest", "&aПросмотр эндер-сундука &e%player%");
        ru.put("fly_enabled", "&eРежим полёта &aвключён");
        ru.put("fly_disabled", "&eРежим полёта &cвыключен");
        ru.put("fly_changed", "&eРежим полёта %status% &eдля игрока &6%player%");
        ru.put("fly_usage", "&cИспользование: /fly [ник]");
        ru.put("gm_usage", "&cИспользование: /gm <0-3> [ник]");
        // In "&70" the &7 is a grey colour code and the 0 after it is plain text, so the line
        // shows a grey 0 followed by the mode name.
        ru.put("gm_0", "&70 - выживание");
        ru.put("gm_1", "&71 - креатив");
        ru.put("gm_2", "&72 - приключение");
        ru.put("gm_3", "&73 - наблюдатель");
        ru.put("gm_invalid", "&cНеверный режим! Используйте 0-3");
        ru.put("gm_changed_self", "&eРежим игры изменён на &6%mode%");
        ru.put("gm_changed_other", "&eРежим игры &6%player% &eизменён на &6%mode%");
        ru.put("system_help_header", "&6=== Команды System ===");
        ru.put("system_restart", "&7/system restart &f- Начать рестарт сервера");
        ru.put("system_cancel", "&7/system cancel &f- Отменить рестарт");
        ru.put("system_say", "&7/system say <сообщение> &f- Сказать от имени системы");
        ru.put("system_restart_started", "&6| &e%player% &6запустил рестарт.");
        ru.put("system_restart_in", "&6| &eРестарт будет через &c%time% &eсекунд");
        ru.put("system_restart_cancelled", "&6| &e%player% &6отменил рестарт.");
        ru.put("system_restart_already", "&cРестарт уже запущен!");
        ru.put("system_restart_not", "&cРестарт не был запущен!");
        ru.put("system_say_usage", "&cИспользование: /system say <сообщение>");
        // The six language_ entries carry identical text in both tables, so the language command's
        // messages read the same whichever language a player has selected.
        ru.put("language_usage", "&6=== Language / Язык ===");
        ru.put("language_current", "&7Current language: &f%lang%");
        ru.put("language_command", "&7Usage: /language <ru/en>");
        ru.put("language_changed_ru", "&aЯзык изменён на русский!");
        ru.put("language_changed_en", "&aLanguage changed to English!");
        ru.put("language_invalid", "&cInvalid language! Use ru or en");
        ru.put("accounts_header", "&6=== Аккаунт &e%player% &6===");
        ru.put("accounts_all", "&7Все аккаунты - &f%accounts%");
        ru.put("accounts_banned", "&7Аккаунты в бане - &c%banned%");
        ru.put("accounts_no_banned", "&7Аккаунты в бане - &aНет");
        ru.put("accounts_ips", "&7Все IP - &f%ips%");
        ru.put("accounts_playtime", "&7Время в игре - &f%time%");
        ru.put("accounts_usage", "&cИспользование: /accounts <ник>");
        messages.put("ru", ru);

        // English table with the same placeholder names. A key missing from this table would not
        // fall back to ru but come back as the raw key, because the ru fallback applies only to
        // unknown language codes.
        Map<String, String> en = new HashMap<>();
        en.put("no_permission", "&cYou don't have permission!");
        en.put("player_not_found", "&cPlayer not found!");
        en.put("invalid_arguments", "&cInvalid arguments! Usage: &7%usage%");
        en.put("check_started", "&aStarted verification for &e%player%");
        en.put("check_time", "&7Time: &f%time% seconds");
        en.put("check_freeze", "&cYou are being verified! Do not move or log out!");
        en.put("check_contact", "&eA staff member will contact you shortly.");
        en.put("check_broadcast", "&e%player% &6is being verified by &e%moderator%");
        en.put("check_passed", "&aVerification completed successfully!");
        en.put("check_passed_broadcast", "&a%player% &6passed verification");
        en.put("check_failed", "&c%player% &6failed verification! Reason: &e%reason%");
        en.put("check_stopped", "&aVerification for &e%player% &acompleted");
        en.put("check_added_time", "&aAdded &e%minutes% &aminutes to &e%player%'s verification");
        en.put("check_time_extended", "&eYour verification time has been extended by &a%minutes% &eminutes");
        en.put("freeze_message", "&cYou have been frozen by &e%moderator%");
        en.put("freeze_warning", "&cDo not move or log out!");
        en.put("unfreeze_message", "&aYou have been unfrozen!");
        en.put("check_point_set", "&aCheck point saved: &fX=%x% Y=%y% Z=%z%");
        en.put("check_point_reset", "&aCheck point reset!");
        en.put("check_point_usage", "&7New checks will start from player's position");
        en.put("check_setpos_usage", "&aUsing saved check point");
        en.put("already_checked", "&cThis player is already being checked!");
        en.put("cant_check_self", "&cYou cannot check yourself!");
        en.put("no_active_check", "&cYou have no active checks!");
        en.put("no_check_history", "&cNo check history found for &e%player%");
        en.put("check_history_header", "&6=== Check history for &e%player% &6===");
        en.put("check_history_entry", "&7- &f%date% &7| %status% &7| Moderator: &f%moderator%");
        en.put("status_passed", "&aPASSED");
        en.put("status_failed", "&cFAILED");
        en.put("player_banned", "&c%player% &6was banned by &c%moderator% &6Reason: &c%reason% &6Duration: &c%duration%");
        en.put("tempban_usage", "&cUsage: /tempban <player> <reason> <duration(days)>");
        en.put("tempban_example", "&7Example: /tempban PlayerName Spam 7");
        en.put("invalid_duration", "&cDuration must be a number (days)!");
        en.put("invalid_time_format", "&cInvalid time format!");
        en.put("time_positive", "&cTime must be greater than 0!");
        en.put("invalid_coordinates", "&cInvalid coordinates format!");
        en.put("coordinates_example", "&7Example: /check setpos 100 64 200");
        en.put("check_help_header", "&6=== /check Commands ===");
        en.put("check_help_start", "&7/check start <player> &f- Start player verification");
        en.put("check_help_stop", "&7/check stop &f- Release player from verification");
        en.put("check_help_tempban", "&7/check tempban <reason> <days> &f- Ban player on verification");
        en.put("check_help_addtime", "&7/check addtime <minutes> &f- Add time to verification");
        en.put("check_help_setpos", "&7/check setpos <x> <y> <z> &f- Set check point");
        en.put("check_help_setpos_reset", "&7/check setpos reset &f- Reset check point");
        en.put("check_help_info", "&7/check info <player> &f- View player's check history");
        en.put("freeze_usage", "&cUsage: /freeze [player]");
        en.put("freeze_frozen", "&aFrozen &e%player%");
        en.put("freeze_unfrozen", "&aUnfrozen &e%player%");
        en.put("freeze_unfrozen_target", "&aYou have been unfrozen!");
        en.put("freeze_move_warning", "&cYou are frozen! Please do not move!");
        en.put("freeze_move_alert", "&c%player% &etried to move while frozen!");
        en.put("freeze_quit_alert", "&c%player% &eleft the server while frozen by &c%moderator%");
        en.put("freeze_no_target", "&cYou have no frozen players!");
        en.put("freeze_no_permission", "&cYou don't have permission to freeze!");
        en.put("inventorysee_usage", "&cUsage: /inventorysee <player>");
        en.put("enderchestsee_usage", "&cUsage: /enderchestsee <player>");
        en.put("viewing_inventory", "&aViewing &e%player%'s inventory");
        en.put("viewing_enderchest", "&aViewing &e%player%'s ender chest");
        en.put("fly_enabled", "&eFlight mode &aenabled");
        en.put("fly_disabled", "&eFlight mode &cdisabled");
        en.put("fly_changed", "&eFlight mode %status% &efor &6%player%");
        en.put("fly_usage", "&cUsage: /fly [player]");
        en.put("gm_usage", "&cUsage: /gm <0-3> [player]");
        en.put("gm_0", "&70 - survival");
        en.put("gm_1", "&71 - creative");
        en.put("gm_2", "&72 - adventure");
        en.put("gm_3", "&73 - spectator");
        en.put("gm_invalid", "&cInvalid gamemode! Use 0-3");
        en.put("gm_changed_self", "&eGamemode changed to &6%mode%");
        en.put("gm_changed_other", "&eChanged &6%player%'s &egamemode to &6%mode%");
        en.put("system_help_header", "&6=== System Commands ===");
        en.put("system_restart", "&7/system restart &f- Start server restart");
        en.put("system_cancel", "&7/system cancel &f- Cancel restart");
        en.put("system_say", "&7/system say <message> &f- Say as system");
        en.put("system_restart_started", "&6| &e%player% &6started a restart.");
        en.put("system_restart_in", "&6| &eRestart in &c%time% &eseconds");
        en.put("system_restart_cancelled", "&6| &e%player% &6cancelled the restart.");
        en.put("system_restart_already", "&cA restart is already in progress!");
        en.put("system_restart_not", "&cNo restart in progress!");
        en.put("system_say_usage", "&cUsage: /system say <message>");
        en.put("language_usage", "&6=== Language / Язык ===");
        en.put("language_current", "&7Current language: &f%lang%");
        en.put("language_command", "&7Usage: /language <ru/en>");
        en.put("language_changed_ru", "&aЯзык изменён на русский!");
        en.put("language_changed_en", "&aLanguage changed to English!");
        en.put("language_invalid", "&cInvalid language! Use ru or en");
        en.put("accounts_header", "&6=== Account &e%player% &6===");
        en.put("accounts_all", "&7All accounts - &f%accounts%");
        en.put("accounts_banned", "&7Banned accounts - &c%banned%");
        en.put("accounts_no_banned", "&7Banned accounts - &aNone");
        en.put("accounts_ips", "&7All IPs - &f%ips%");
        en.put("accounts_playtime", "&7Playtime - &f%time%");
        en.put("accounts_usage", "&cUsage: /accounts <player>");
        messages.put("en", en);
    }

    /**
     * Returns the stored code, or ru when the player has never chosen one; the result may be any
     * string setPlayerLanguage accepted, not only ru or en. The player must be non-null, since its
     * UUID is read.
     */
    public static String getPlayerLanguage(Player player) {
        return playerLanguages.getOrDefault(player.getUniqueId(), "ru");
    }

    /**
     * Stores the code as given without checking it against the tables; an unsupported code later
     * makes lookups read the ru table.
     */
    public static void setPlayerLanguage(Player player, String lang) {
        playerLanguages.put(player.getUniqueId(), lang);
    }

    /**
     * Builds a prefixed line for one player that still uses & codes. Example: with language en,
     * key check_failed and pairs "player", "Bob", "reason", "Spam", the template becomes "&cBob
     * &6failed verification! Reason: &eSpam", and the prefix is put in front before the colorize
     * round trip.
     */
    public static String getMessage(Player player, String key, String... replacements) {
        String lang = getPlayerLanguage(player);
        // Two fallbacks: an unknown language code selects the ru table, and a key absent from the
        // chosen table yields the key text itself, so a mistyped key shows up in chat as the bare
        // key instead of throwing.
        String message = messages.getOrDefault(lang, messages.get("ru")).getOrDefault(key, key);

        // Arguments are read as name, value, name, value, and a trailing name with no value is
        // skipped. Each pair replaces every occurrence in the text left by the earlier pairs, so a
        // value that itself contains the %name% of a later pair is replaced as well.
        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace("%" + replacements[i] + "%", replacements[i + 1]);
            }
        }

        // The prefix is joined before colorize so its codes are parsed together with the message;
        // the return value is still a String, not a Component.
        return colorize(PREFIX + message);
    }

    /**
     * Same lookup and substitution as getMessage but without PREFIX, for lines that need no tag.
     */
    public static String getRawMessage(Player player, String key, String... replacements) {
        String lang = getPlayerLanguage(player);
        String message = messages.getOrDefault(lang, messages.get("ru")).getOrDefault(key, key);

        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace("%" + replacements[i] + "%", replacements[i + 1]);
            }
        }

        return colorize(message);
    }

    /**
     * Parses the & codes into a component and writes it back with the same ampersand serializer.
     * The result is therefore still a string with & codes, possibly rewritten, not section-sign
     * text, and callers must deserialize it again to show colours, as sendMessage(Player, ...)
     * does.
     */
    public static String colorize(String message) {
        return LEGACY_SERIALIZER.serialize(
                LEGACY_SERIALIZER.deserialize(message)
        );
    }

    /**
     * The only conversion to a displayable component; the send and broadcast methods all end here.
     */
    public static Component colorizeComponent(String message) {
        return LEGACY_SERIALIZER.deserialize(message);
    }

    /**
     * Takes literal text, not a key, and adds PREFIX itself; passing a key here prints the key
     * name.
     */
    public static void sendMessage(CommandSender sender, String message) {
        sender.sendMessage(colorizeComponent(PREFIX + message));
    }

    /**
     * getMessage already adds the prefix, so this overload must not add it again; it only parses
     * the returned & codes into a component.
     */
    public static void sendMessage(Player player, String key, String... replacements) {
        player.sendMessage(colorizeComponent(getMessage(player, key, replacements)));
    }

    /**
     * Keyed message for any sender: a player reads it in their language, the console reads the
     * Russian text.
     */
    public static void sendKeyed(CommandSender sender, String key, String... replacements) {
        if (sender instanceof Player player) {
            sendMessage(player, key, replacements);
            return;
        }
        // A non-player sender has no UUID entry to look up, so the ru table is read directly; as
        // in getMessage, an unknown key comes back as the key.
        String message = messages.get("ru").getOrDefault(key, key);
        // Same pairwise substitution as getMessage, with the bound written as i + 1 so that a lone
        // trailing name is never read.
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            message = message.replace("%" + replacements[i] + "%", replacements[i + 1]);
        }
        // The filled text goes to the literal-text overload, which adds the prefix once.
        sendMessage(sender, message);
    }

    /**
     * Sends literal text, not a key, with PREFIX to staff and the console; the same component
     * object is reused for every recipient.
     */
    public static void broadcastToStaff(TeldetroStaff plugin, String message) {
        Component colored = colorizeComponent(PREFIX + message);

        for (Player player : Bukkit.getOnlinePlayers()) {
            // A player counts as staff with either the scraftstaff.staff permission or operator
            // status.
            if (player.hasPermission("scraftstaff.staff") || player.isOp()) {
                player.sendMessage(colored);
            }
        }
        // The console gets the line once after the player loop, whatever the online count,
        // including when no staff member is online.
        Bukkit.getConsoleSender().sendMessage(colored);
    }

    /**
     * Keyed broadcast: the template comes from the passed player's language, and that one text
     * goes to every staff member and the console. Recipients who chose another language still read
     * the passed player's language.
     */
    public static void broadcastToStaff(TeldetroStaff plugin, Player player, String key, String... replacements) {
        String lang = getPlayerLanguage(player);
        String message = messages.getOrDefault(lang, messages.get("ru")).getOrDefault(key, key);

        for (int i = 0; i < replacements.length; i += 2) {
            if (i + 1 < replacements.length) {
                message = message.replace("%" + replacements[i] + "%", replacements[i + 1]);
            }
        }

        // Prefix and colours are applied once, after substitution, so & codes inside placeholder
        // values are parsed as colours too.
        Component colored = colorizeComponent(PREFIX + message);

        for (Player p : Bukkit.getOnlinePlayers()) {
            if (p.hasPermission("scraftstaff.staff") || p.isOp()) {
                p.sendMessage(colored);
            }
        }
        Bukkit.getConsoleSender().sendMessage(colored);
    }

    /**
     * Formats as year-month-day hour:minute:second in 24-hour time, using the host's default zone,
     * so the same instant prints differently on hosts set to different zones.
     */
    public static String formatDate(Instant instant) {
        // HH is the 0 to 23 hour, mm the minutes and MM the month. withZone is needed because an
        // Instant has no zone of its own, and formatting its date fields would fail without one.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                .withZone(ZoneId.systemDefault());
        return formatter.format(instant);
    }
}
