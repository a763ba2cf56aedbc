package model;

import app.hero.Inventory;

/**
 * What each NPC kind offers in its menu (option ids: 4 buy, 5 sell, 6 cook, 15 inn, 16 agency, 17 repair),
 * and whether it has something to say about the tasks.
 */
public class ShopData {
    public static byte[][] stock = {
        {16}, {6}, {17}, {}, {}, {4}, {17}, {}, {}, {},
        {}, {}, {}, {}, {}, {15, 6}, {4, 5}, {}, {}, {17}
    };
    // kinds that always have a word on the tasks (1); the others talk about their main task
    private static byte[] talks = {1, 1, 1, 1, 0, 1, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1, 0, 0, 1};

    public static int getStage(int kind) {
        int slot = Inventory.slotFor(kind);
        return slot < 0 ? talks[kind] : Inventory.stateOf(slot, false);
    }
}
