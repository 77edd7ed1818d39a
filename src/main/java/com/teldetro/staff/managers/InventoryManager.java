/*
 * Builds 54-slot editing views over a live player's inventory or ender chest and applies a staff
 * member's edits on demand. Each open fills the view from the target's current items, maps viewer
 * to target and stores a snapshot of the finished view. The click handler identifies the kind of
 * view by its title text alone, locks panel slots and routes the button slots. A save compares the
 * view with the snapshot slot by slot before writing anything back. Both maps are cleared on close
 * or after a save, so an entry exists only while a tracked view is open.
 */
package com.teldetro.staff.managers;

import com.teldetro.staff.TeldetroStaff;
import com.teldetro.staff.utils.MessageUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Listener that shows staff a copy of another player's inventory or ender chest in a 54-slot
 * window. The slots changed in the copy are written back only when the save button is clicked.
 * The constructor registers the instance itself, so create it once: each instance keeps its own
 * maps and would handle every click again.
 */
public class InventoryManager implements Listener {
    
    /**
     * Used only to register this listener in the constructor.
     */
    private final TeldetroStaff plugin;
    /**
     * A viewer with an entry here has their clicks and closes handled by this class; both handlers
     * look it up first and ignore everyone else.
     */
    private final Map<UUID, UUID> viewingPlayers; // viewer -> target
    /**
     * Read only by the two save methods, which count a slot as edited when the view differs from
     * this snapshot; replaced on every open or refresh.
     */
    private final Map<UUID, Inventory> tempInventories; // viewer -> copy of the view as it opened
    
    public InventoryManager(TeldetroStaff plugin) {
        this.plugin = plugin;
        this.viewingPlayers = new HashMap<>();
        this.tempInventories = new HashMap<>();
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }
    
    /**
     * View layout: 0-8 header and buttons, 9-35 the target's slots 9-35 one to one, 36-44 the
     * hotbar (target slots 0-8), 45-48 helmet to boots, 49 offhand, 50-53 info. Refresh also calls
     * this, so it rebuilds from live items and drops any unsaved edits in the old view.
     */
    public void openInventory(Player viewer, Player target) {
        UUID viewerId = viewer.getUniqueId();
        UUID targetId = target.getUniqueId();
        
        PlayerInventory targetInv = target.getInventory();
        
        // Создаем временный инвентарь
        Inventory viewerInv = Bukkit.createInventory(null, 54, 
            "§8§l║ §6§lИНВЕНТАРЬ §8§l║ §e" + target.getName());
        
        // ========== ВЕРХНЯЯ ПАНЕЛЬ С ИНФОРМАЦИЕЙ ==========
        // Информация об игроке
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta headMeta = (SkullMeta) head.getItemMeta();
        headMeta.setDisplayName(MessageUtils.colorize("§6§l" + target.getName()));
        headMeta.setOwningPlayer(target);
        // Health shows one decimal, so 17.5 reads 17.5 and 20 reads 20.0. The item total comes
        // from countItems and counts slots, not amounts.
        headMeta.setLore(Arrays.asList(
            MessageUtils.colorize("§7Здоровье: §c" + String.format("%.1f", target.getHealth()) + "❤"),
            MessageUtils.colorize("§7Уровень опыта: §b" + target.getLevel()),
            MessageUtils.colorize("§7Сытость: §2" + target.getFoodLevel()),
            MessageUtils.colorize("§7Всего предметов: §e" + countItems(targetInv))
        ));
        head.setItemMeta(headMeta);
        viewerInv.setItem(0, head);
        
        // Информация о слотах
        viewerInv.setItem(1, createInfoItem(Material.DIAMOND_SWORD, "§c§lОружие и броня",
            Arrays.asList("§7Проверьте экипировку игрока", "§7Слоты 45-49")));
        
        viewerInv.setItem(2, createInfoItem(Material.CHEST, "§a§lИнвентарь",
            Arrays.asList("§7Основные предметы", "§7Слоты 9-44")));
        
        viewerInv.setItem(3, createSeparator());
        viewerInv.setItem(4, createSeparator());
        viewerInv.setItem(5, createSeparator());
        
        // Кнопка сохранения изменений
        viewerInv.setItem(6, createSaveButton());
        
        // Кнопка обновления
        viewerInv.setItem(7, createRefreshButton());
        
        // Кнопка закрыть
        viewerInv.setItem(8, createCloseButton());
        
        // ========== ОСНОВНОЙ ИНВЕНТАРЬ (9-35) ==========
        for (int i = 0; i < 27; i++) {
            // Main slots keep their index, so target slot 20 appears at view slot 20. Empty or air
            // slots stay null in the view, and the save comparison treats them as empty.
            ItemStack item = targetInv.getItem(i + 9);
            if (item != null && !item.getType().isAir()) {
                viewerInv.setItem(i + 9, item.clone());
            }
        }
        
        // ========== ХОТБАР (36-44) ==========
        for (int i = 0; i < 9; i++) {
            // Hotbar slot i goes to view slot i + 36, so target slot 3 appears at 39. The hotbar
            // save loop subtracts 36 to reverse this.
            ItemStack item = targetInv.getItem(i);
            if (item != null && !item.getType().isAir()) {
                viewerInv.setItem(i + 36, item.clone());
            }
        }
        
        // ========== БРОНЯ И ОФФХЕНД (45-49) ==========
        ItemStack helmet = targetInv.getHelmet();
        if (helmet != null && !helmet.getType().isAir()) {
            // Every copied item is a clone, so moving or changing it in the view leaves the
            // target's own stack untouched until save.
            viewerInv.setItem(45, helmet.clone());
        } else {
            viewerInv.setItem(45, null); // Пустой слот для шлема
        }
        
        ItemStack chestplate = targetInv.getChestplate();
        if (chestplate != null && !chestplate.getType().isAir()) {
            viewerInv.setItem(46, chestplate.clone());
        } else {
            viewerInv.setItem(46, null); // Пустой слот для нагрудника
        }
        
        ItemStack leggings = targetInv.getLeggings();
        if (leggings != null && !leggings.getType().isAir()) {
            viewerInv.setItem(47, leggings.clone());
        } else {
            viewerInv.setItem(47, null); // Пустой слот для штанов
        }
        
        ItemStack boots = targetInv.getBoots();
        if (boots != null && !boots.getType().isAir()) {
            viewerInv.setItem(48, boots.clone());
        } else {
            viewerInv.setItem(48, null); // Пустой слот для ботинок
        }
        
        ItemStack offhand = targetInv.getItemInOffHand();
        if (offhand != null && !offhand.getType().isAir()) {
            viewerInv.setItem(49, offhand.clone());
        } else {
            viewerInv.setItem(49, null); // Пустой слот для оффхенда
        }
        
        // ========== ИНФОРМАЦИЯ ==========
        viewerInv.setItem(50, createInfoItem(Material.CLOCK, "§e§lДействия",
            Arrays.asList(
                "§7• §fЛКМ: взять предмет",
                "§7• §fПКМ: положить предмет",
                "§7• §fНажмите §aСОХРАНИТЬ"
            )));
        
        viewerInv.setItem(51, createInfoItem(Material.ENDER_CHEST, "§5§lЭндер-сундук",
            Arrays.asList("§7Используйте /enderchestsee", "§7для просмотра эндер-сундука")));
        
        viewerInv.setItem(52, createInfoItem(Material.BOOK, "§b§lИнформация",
            Arrays.asList(
                "§7Игрок: §e" + target.getName(),
                "§7Инвентарь открыт: §a" + viewer.getName()
            )));
        
        viewerInv.setItem(53, createInfoItem(Material.BARRIER, "§c§lВНИМАНИЕ",
            Arrays.asList(
                "§cИзменения сохраняются",
                "§cтолько через кнопку!",
                "§7ESC - выход без сохранения"
            )));
        
        // Открываем инвентарь
        viewer.openInventory(viewerInv);
        // The entries are written after openInventory. If opening replaces a view that is still
        // tracked, the close handler removes that view's entries, and writing them afterwards
        // keeps the new view tracked.
        viewingPlayers.put(viewerId, targetId);
        // The snapshot is taken after every slot is filled, so it includes buttons and info items.
        // The save methods compare only the item slots.
        tempInventories.put(viewerId, copyOf(viewerInv));
        
        MessageUtils.sendMessage(viewer, "§a✓ Открыт инвентарь игрока §e" + target.getName());
        MessageUtils.sendMessage(viewer, "§7• Нажмите на §a§lИЗУМРУД §7вверху для сохранения");
    }
    
    // Вспомогательный метод для подсчета предметов
    private int countItems(PlayerInventory inv) {
        // Counts occupied slots, not amounts: a stack of 64 and a single item add 2. Every slot
        // that getContents returns for the player inventory is included.
        int count = 0;
        for (ItemStack item : inv.getContents()) {
            if (item != null && !item.getType().isAir()) {
                count++;
            }
        }
        return count;
    }
    
    // A copy item by item, so later clicks in the view leave it as it was.
    private Inventory copyOf(Inventory view) {
        // Same size as the view so indexes line up. The title does not matter, because the shown
        // code only reads this copy and never opens it.
        Inventory copy = Bukkit.createInventory(null, view.getSize(), "");
        for (int i = 0; i < view.getSize(); i++) {
            ItemStack item = view.getItem(i);
            // A null slot stays null, so an empty slot in the view equals an empty slot in the
            // snapshot.
            copy.setItem(i, item != null ? item.clone() : null);
        }
        return copy;
    }
    
    // A slot that staff left as it opened keeps the target's live item, which may have changed
    // since: what the target gained, used or dropped meanwhile is neither lost nor given back.
    private boolean changed(Inventory view, Inventory opened, int slot) {
        // ItemStack equality covers type, amount and meta, so halving a stack from 64 to 32 counts
        // as an edit. Two nulls compare equal, so an empty slot left empty is not written.
        return !Objects.equals(view.getItem(slot), opened.getItem(slot));
    }
    
    // Создание информационного предмета
    private ItemStack createInfoItem(Material material, String name, List<String> lore) {
        // Each lore line is colorized separately, so callers pass raw section-sign text.
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize(name));
        meta.setLore(lore.stream().map(MessageUtils::colorize).toList());
        item.setItemMeta(meta);
        return item;
    }
    
    // Создание разделителя
    private ItemStack createSeparator() {
        // Nothing on the item marks it as locked; the click handler blocks these slots by number
        // only.
        ItemStack separator = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = separator.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize("§8§l┃"));
        separator.setItemMeta(meta);
        return separator;
    }
    
    // Кнопка сохранения
    private ItemStack createSaveButton() {
        // Sits at slot 6 of the inventory view. The click handler acts on that slot number, not on
        // this item.
        ItemStack button = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta meta = button.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize("§a§l✓ СОХРАНИТЬ ИЗМЕНЕНИЯ"));
        meta.setLore(Arrays.asList(
            MessageUtils.colorize("§7Нажмите, чтобы сохранить"),
            MessageUtils.colorize("§7все изменения в инвентаре"),
            MessageUtils.colorize("§7и экипировке игрока")
        ));
        button.setItemMeta(meta);
        return button;
    }
    
    // Кнопка обновления
    private ItemStack createRefreshButton() {
        // Sits at slot 7 of the inventory view; a click there rebuilds the view rather than
        // saving.
        ItemStack button = new ItemStack(Material.ARROW);
        ItemMeta meta = button.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize("§6§l⟳ ОБНОВИТЬ"));
        meta.setLore(Arrays.asList(
            MessageUtils.colorize("§7Обновить отображение"),
            MessageUtils.colorize("§7(без сохранения)")
        ));
        button.setItemMeta(meta);
        return button;
    }
    
    // Кнопка закрыть
    private ItemStack createCloseButton() {
        // Shared by both views, at slot 8 in the inventory view and at 49 in the ender view.
        ItemStack button = new ItemStack(Material.BARRIER);
        ItemMeta meta = button.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize("§c§l✖ ЗАКРЫТЬ"));
        meta.setLore(Arrays.asList(MessageUtils.colorize("§7Закрыть без сохранения")));
        button.setItemMeta(meta);
        return button;
    }
    
    /**
     * View layout: 9-35 hold ender slots 0-26, 47 is save, 48 refresh, 49 close, and every other
     * slot is a separator. Only the first 27 ender slots are read.
     */
    public void openEnderChest(Player viewer, Player target) {
        UUID viewerId = viewer.getUniqueId();
        UUID targetId = target.getUniqueId();
        
        Inventory enderChest = target.getEnderChest();
        Inventory viewerEnderChest = Bukkit.createInventory(null, 54, 
            "§8§l║ §5§lЭНДЕР-СУНДУК §8§l║ §e" + target.getName());
        
        // Верхняя панель
        for (int i = 0; i < 9; i++) {
            viewerEnderChest.setItem(i, createSeparator());
        }
        
        // Основной эндер-сундук
        for (int i = 0; i < 27; i++) {
            // Ender slot i shows at view slot i + 9, so ender slot 0 is at 9 and slot 26 at 35.
            ItemStack item = enderChest.getItem(i);
            if (item != null && !item.getType().isAir()) {
                viewerEnderChest.setItem(i + 9, item.clone());
            }
        }
        
        // Slots 36-44 match no ender slot, so they are filled and locked like the panels.
        for (int i = 36; i < 45; i++) {
            viewerEnderChest.setItem(i, createSeparator());
        }
        
        // Нижняя панель с кнопками
        viewerEnderChest.setItem(45, createSeparator());
        viewerEnderChest.setItem(46, createSeparator());
        viewerEnderChest.setItem(47, createEnderSaveButton());
        viewerEnderChest.setItem(48, createEnderRefreshButton());
        viewerEnderChest.setItem(49, createCloseButton());
        viewerEnderChest.setItem(50, createSeparator());
        viewerEnderChest.setItem(51, createSeparator());
        viewerEnderChest.setItem(52, createSeparator());
        viewerEnderChest.setItem(53, createSeparator());
        
        // Открываем инвентарь
        viewer.openInventory(viewerEnderChest);
        // Same ordering as in openInventory: the entries are written after the view opens, so
        // closing an earlier tracked view does not remove them.
        viewingPlayers.put(viewerId, targetId);
        tempInventories.put(viewerId, copyOf(viewerEnderChest));
        
        MessageUtils.sendMessage(viewer, "§a✓ Открыт эндер-сундук игрока §e" + target.getName());
    }
    
    /**
     * Placed at slot 47 of the ender view, where the click handler triggers the ender save.
     */
    private ItemStack createEnderSaveButton() {
        ItemStack button = new ItemStack(Material.EMERALD_BLOCK);
        ItemMeta meta = button.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize("§a§l✓ СОХРАНИТЬ ИЗМЕНЕНИЯ"));
        meta.setLore(Arrays.asList(
            MessageUtils.colorize("§7Нажмите, чтобы сохранить"),
            MessageUtils.colorize("§7все изменения в эндер-сундуке")
        ));
        button.setItemMeta(meta);
        return button;
    }
    
    /**
     * Placed at slot 48 of the ender view; a click there reopens the ender view from live
     * contents.
     */
    private ItemStack createEnderRefreshButton() {
        ItemStack button = new ItemStack(Material.ARROW);
        ItemMeta meta = button.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize("§6§l⟳ ОБНОВИТЬ"));
        meta.setLore(Arrays.asList(MessageUtils.colorize("§7Обновить отображение")));
        button.setItemMeta(meta);
        return button;
    }
    
    /**
     * getSlot is the index inside the clicked inventory, so each range check is paired with a
     * check that the top view was clicked. Without it, clicking slot 6 of the viewer's own
     * inventory would act as save. Clicks in the viewer's own inventory are never cancelled here.
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        
        UUID targetUUID = viewingPlayers.get(player.getUniqueId());
        
        if (targetUUID == null) return;
        
        Inventory clickedInv = event.getClickedInventory();
        // Bukkit gives no clicked inventory for clicks outside the window; those are ignored.
        if (clickedInv == null) return;
        
        String title = event.getView().getTitle();
        int slot = event.getSlot();
        
        // Если это инвентарь игрока
        if (title.contains("ИНВЕНТАРЬ")) {
            // Верхние слоты (0-8) - панель
            if (slot >= 0 && slot <= 8) {
                // All of 0-8 are cancelled; slots 0-5 hold only the head, info and separators, so
                // a click there does nothing.
                if (clickedInv.equals(event.getView().getTopInventory())) {
                    event.setCancelled(true);
                    
                    // Кнопка сохранения
                    if (slot == 6) {
                        // The top inventory is the view itself, which the save compares with the
                        // stored snapshot.
                        saveInventoryChanges(player, targetUUID, event.getView().getTopInventory());
                    }
                    // Кнопка обновления
                    else if (slot == 7) {
                        refreshInventory(player, targetUUID);
                    }
                    // Кнопка закрытия
                    else if (slot == 8) {
                        player.closeInventory();
                    }
                    return;
                }
            }
            
            // Нижние слоты (50-53) - информация
            if (slot >= 50 && slot <= 53) {
                // Info items at 50-53 are locked, while 9-49 stay editable in the top view.
                if (clickedInv.equals(event.getView().getTopInventory())) {
                    event.setCancelled(true);
                    return;
                }
            }
            
            // Слоты инвентаря игрока (9-35) и слоты брони/оффхенда
            // Разрешаем редактировать только верхнюю часть инвентаря
            if (clickedInv.equals(event.getView().getTopInventory())) {
                // Изменения сохраняются только через кнопку
                event.setCancelled(false);
            }
        }
        
        // Если это эндер-сундук игрока
        if (title.contains("ЭНДЕР-СУНДУК")) {
            // Панель (0-8) - только кнопки
            if (slot >= 0 && slot <= 8) {
                // In the ender view, slots 0-8 hold only separators, so no button is handled here.
                if (clickedInv.equals(event.getView().getTopInventory())) {
                    event.setCancelled(true);
                    return;
                }
            }
            
            // Нижние кнопки (45-53) и ряд над ними (36-44)
            if (slot >= 36 && slot <= 53) {
                if (clickedInv.equals(event.getView().getTopInventory())) {
                    // This range covers the buttons at 47, 48 and 49 and also locks the separators
                    // around them and in 36-44.
                    event.setCancelled(true);
                    
                    // After the cancel, only these three slots act; the rest of 36-53 are simply
                    // locked.
                    if (slot == 47) {
                        saveEnderChestChanges(player, targetUUID, event.getView().getTopInventory());
                    } else if (slot == 48) {
                        refreshEnderChest(player, targetUUID);
                    } else if (slot == 49) {
                        player.closeInventory();
                    }
                    return;
                }
            }
            
            // Основной эндер-сундук (9-35)
            if (clickedInv.equals(event.getView().getTopInventory())) {
                // Only 9-35 of the top view reach this point, because 0-8 and 36-53 returned
                // earlier.
                if (slot >= 9 && slot <= 35) {
                    event.setCancelled(false);
                }
            }
        }
    }
    
    /**
     * Checks that the target is still online, then reopens a fresh view. openInventory overwrites
     * both map entries, and edits made in the old view are lost.
     */
    private void refreshInventory(Player viewer, UUID targetUUID) {
        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null || !target.isOnline()) {
            MessageUtils.sendMessage(viewer, "§cИгрок вышел из игры!");
            viewer.closeInventory();
            return;
        }
        
        openInventory(viewer, target);
        MessageUtils.sendMessage(viewer, "§aИнвентарь обновлен!");
    }
    
    /**
     * Same as refreshInventory but rebuilds the ender view; an offline target closes the view
     * instead.
     */
    private void refreshEnderChest(Player viewer, UUID targetUUID) {
        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null || !target.isOnline()) {
            MessageUtils.sendMessage(viewer, "§cИгрок вышел из игры!");
            viewer.closeInventory();
            return;
        }
        
        openEnderChest(viewer, target);
        MessageUtils.sendMessage(viewer, "§aЭндер-сундук обновлен!");
    }
    
    /**
     * Entries are removed only when the closing view carries one of the two titles, so a tracked
     * viewer closing some other window keeps them.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;
        
        UUID targetUUID = viewingPlayers.get(player.getUniqueId());
        
        if (targetUUID != null) {
            String title = event.getView().getTitle();
            if (title.contains("ИНВЕНТАРЬ") || title.contains("ЭНДЕР-СУНДУК")) {
                viewingPlayers.remove(player.getUniqueId());
                tempInventories.remove(player.getUniqueId());
                // НИЧЕГО НЕ СОХРАНЯЕМ ПРИ ЗАКРЫТИИ!
                // Изменения сохраняются только через кнопку ✓
            }
        }
    }
    
    /**
     * Needs the snapshot stored by the matching open. View slots map back as 9-35 to 9-35, 36-44
     * to 0-8, 45-48 to the armor setters and 49 to the offhand. An empty or air view slot writes
     * null, clearing the target's slot.
     */
    private void saveInventoryChanges(Player viewer, UUID targetUUID, Inventory inventory) {
        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null || !target.isOnline()) {
            MessageUtils.sendMessage(viewer, "§cИгрок вышел из игры! Изменения не сохранены.");
            viewer.closeInventory();
            return;
        }
        
        PlayerInventory targetInv = target.getInventory();
        Inventory opened = tempInventories.get(viewer.getUniqueId());
        
        // Сохраняем основной инвентарь (слоты 9-35)
        for (int i = 9; i <= 35; i++) {
            // Example: staff took diamonds out of view slot 12, so the view has null where the
            // snapshot has diamonds; the slot differs and target slot 12 is cleared. An untouched
            // slot keeps whatever the target holds now, even if it changed since the open.
            if (!changed(inventory, opened, i)) continue;
            ItemStack item = inventory.getItem(i);
            if (item != null && !item.getType().isAir()) {
                targetInv.setItem(i, item.clone());
            } else {
                targetInv.setItem(i, null);
            }
        }
        
        // Сохраняем хотбар (слоты 36-44)
        for (int i = 36; i <= 44; i++) {
            if (!changed(inventory, opened, i)) continue;
            ItemStack item = inventory.getItem(i);
            if (item != null && !item.getType().isAir()) {
                // View slot 40 writes target hotbar slot 4.
                targetInv.setItem(i - 36, item.clone());
            } else {
                targetInv.setItem(i - 36, null);
            }
        }
        
        // Сохраняем броню (45-48)
        ItemStack helmet = inventory.getItem(45);
        // Each armor piece and the offhand is compared in its own slot, so changing only the boots
        // writes only the boots.
        if (changed(inventory, opened, 45)) {
            targetInv.setHelmet(helmet != null && !helmet.getType().isAir() ? helmet.clone() : null);
        }
        
        ItemStack chestplate = inventory.getItem(46);
        if (changed(inventory, opened, 46)) {
            targetInv.setChestplate(chestplate != null && !chestplate.getType().isAir() ? chestplate.clone() : null);
        }
        
        ItemStack leggings = inventory.getItem(47);
        if (changed(inventory, opened, 47)) {
            targetInv.setLeggings(leggings != null && !leggings.getType().isAir() ? leggings.clone() : null);
        }
        
        ItemStack boots = inventory.getItem(48);
        if (changed(inventory, opened, 48)) {
            targetInv.setBoots(boots != null && !boots.getType().isAir() ? boots.clone() : null);
        }
        
        // Сохраняем оффхенд (49)
        ItemStack offhand = inventory.getItem(49);
        if (changed(inventory, opened, 49)) {
            targetInv.setItemInOffHand(offhand != null && !offhand.getType().isAir() ? offhand.clone() : null);
        }
        
        // Resends the target's inventory to their client so the written slots show at once.
        target.updateInventory();
        
        MessageUtils.sendMessage(viewer, "§a§l✓ ИНВЕНТАРЬ СОХРАНЕН!");
        MessageUtils.sendMessage(viewer, "§aВсе изменения в инвентаре игрока §e" + target.getName() + " §aприменены!");
        MessageUtils.sendMessage(target, "§eВаш инвентарь был изменен администратором §6" + viewer.getName());
        
        // Closing fires the close handler, which also clears the entries for these titles. The
        // explicit removes leave both maps clear regardless of that title check.
        viewer.closeInventory();
        viewingPlayers.remove(viewer.getUniqueId());
        tempInventories.remove(viewer.getUniqueId());
    }
    
    /**
     * View slots 9-35 write ender slots 0-26: view slot 20 goes to ender slot 11. Only slots that
     * differ from the snapshot are written, and other ender slots are never touched.
     */
    private void saveEnderChestChanges(Player viewer, UUID targetUUID, Inventory inventory) {
        Player target = Bukkit.getPlayer(targetUUID);
        if (target == null || !target.isOnline()) {
            MessageUtils.sendMessage(viewer, "§cИгрок вышел из игры! Изменения не сохранены.");
            viewer.closeInventory();
            return;
        }
        
        Inventory targetEnderChest = target.getEnderChest();
        Inventory opened = tempInventories.get(viewer.getUniqueId());
        
        // Сохраняем основной эндер-сундук (слоты 9-35 -> 0-26)
        for (int i = 9; i <= 35; i++) {
            if (!changed(inventory, opened, i)) continue;
            ItemStack item = inventory.getItem(i);
            if (item != null && !item.getType().isAir()) {
                targetEnderChest.setItem(i - 9, item.clone());
            } else {
                targetEnderChest.setItem(i - 9, null);
            }
        }
        
        // Resends the target's inventory to their client after the ender chest writes.
        target.updateInventory();
        
        MessageUtils.sendMessage(viewer, "§a§l✓ ЭНДЕР-СУНДУК СОХРАНЕН!");
        MessageUtils.sendMessage(viewer, "§aВсе изменения в эндер-сундуке игрока §e" + target.getName() + " §aприменены!");
        MessageUtils.sendMessage(target, "§eВаш эндер-сундук был изменен администратором §6" + viewer.getName());
        
        // As after an inventory save, the view closes and both entries are removed, so a new open
        // is needed before editing again.
        viewer.closeInventory();
        viewingPlayers.remove(viewer.getUniqueId());
        tempInventories.remove(viewer.getUniqueId());
    }
}
