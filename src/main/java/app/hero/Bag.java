package app.hero;

import game.DialogScreen;
import game.GameCanvas2;

/**
 * The bag: 35 slots of item ids (HerbTable ids) and amounts, kept packed from slot 0.
 * A stackable item takes one slot and holds up to 35; other items are one of a kind.
 * checkAdd answers -1 (fits), -3 (bag full) or the item id (no more of it can be carried).
 */
public class Bag {
    /**
     * Item ids are stored as bytes, so an id must fit in a signed byte; -1 marks an empty slot.
     */
    public static byte[] items = new byte[35];
    public static int[] amounts = new int[35];
    // slots in use
    public static int count;
    public static byte lastResult = -1;

    static {
        // Every slot starts empty so that no slot can match a real id before something is added.
        for (int i = 0; i < 35; i++) {
            items[i] = -1;
        }
    }

    private static int slotOf(int id) {
        for (int i = 0; i < count; i++) {
            if (items[i] == id) {
                return i;
            }
        }
        return -1;
    }

    public static int count(int id) {
        int slot = slotOf(id);
        return slot < 0 ? 0 : amounts[slot];
    }

    public static boolean has(int id) {
        return count(id) > 0;
    }

    public static byte checkAdd(int id, int amount) {
        if (slotOf(id) < 0) {
            if (count >= 35) {
                return -3;
            }
            // A new stackable item fits only if the whole amount fits in one slot. A one-of-a-kind
            // item always fits while a slot is free.
            if (!HerbTable.stackable[id] || amount <= 35) {
                return -1;
            }
            return (byte) id;
        }
        // A one-of-a-kind item already held cannot be taken twice. For a stack, 30 held plus 6
        // gives 36, which is over 35, so the id is answered.
        if (!HerbTable.stackable[id] || count(id) + amount > 35) {
            return (byte) id;
        }
        return -1;
    }

    public static void add(int id, int amount) {
        int slot = slotOf(id);
        if (slot < 0) {
            if (count >= 35) {
                return;
            }
            slot = count++;
            items[slot] = (byte) id;
            amounts[slot] = 0;
        }
        // A one-of-a-kind item always counts 1, whatever amount is passed.
        amounts[slot] += HerbTable.stackable[id] ? amount : 1;
        // Anything beyond 35 is dropped without notice, e.g. 30 + 10 is stored as 35.
        if (amounts[slot] > 35 || !HerbTable.stackable[id]) {
            amounts[slot] = HerbTable.stackable[id] ? 35 : 1;
        }
    }

    public static void remove(int id, int amount) {
        int slot = slotOf(id);
        if (slot < 0) {
            return;
        }
        amounts[slot] -= amount;
        if (amounts[slot] <= 0) {
            // An emptied slot is closed up by shifting the later slots down, which keeps the bag
            // packed from slot 0.
            for (int i = slot; i < count - 1; i++) {
                items[i] = items[i + 1];
                amounts[i] = amounts[i + 1];
            }
            count--;
            items[count] = -1;
            amounts[count] = 0;
        }
    }

    // all items of one category together, e.g. the wood of one kind
    public static int categoryCount(int category) {
        int total = 0;
        for (int i = 0; i < count; i++) {
            if (HerbTable.categoryOf(items[i]) == category) {
                total += amounts[i];
            }
        }
        return total;
    }

    public static void removeMaterial(int category, int amount) {
        // The walk goes from the last slot down, because remove only shifts slots after i and so
        // the slots still to visit keep their place.
        for (int i = count - 1; i >= 0 && amount > 0; i--) {
            if (HerbTable.categoryOf(items[i]) == category) {
                // Each slot gives up at most what it holds, e.g. 20 wanted from slots of 8 and 15
                // takes 8, then 12.
                int taken = amounts[i] < amount ? amounts[i] : amount;
                amount -= taken;
                remove(items[i], taken);
            }
        }
    }

    // white when the bag holds enough for the chosen number of dishes, red when not
    public static int colorOf(int id) {
        return count(id) >= DialogScreen.number ? 0xffffff : 0xff0000;
    }

    public static int categoryColorOf(int category) {
        return categoryCount(category) >= DialogScreen.number ? 0xffffff : 0xff0000;
    }

    public static void save() {
        for (int i = 0; i < 35; i++) {
            // Each save slot owns 35 consecutive records, starting at saveSlot * 35. Ids and
            // amounts go to separate record sets.
            GameCanvas2.writeInt(items[i], 257, i + DialogScreen.saveSlot * 35);
            GameCanvas2.writeInt(amounts[i], 2049, i + DialogScreen.saveSlot * 35);
        }
    }

    public static void load() {
        count = 0;
        for (int i = 0; i < 35; i++) {
            items[i] = (byte) GameCanvas2.readInt(257, i + DialogScreen.saveSlot * 35);
            amounts[i] = GameCanvas2.readInt(2049, i + DialogScreen.saveSlot * 35);
            // A slot with no amount reads as empty. count ends one past the last filled slot,
            // which relies on the bag having been saved packed.
            if (amounts[i] <= 0) {
                items[i] = -1;
            } else {
                count = i + 1;
            }
        }
    }
}
