package game;

/** Names of the village (0) and the fourteen regions of the world map. */
public class MapData {
    public static String[] locationNames = {"桃源村", "青竹林", "落霞坡", "清风谷", "幽兰溪", "白云山", "碧波湖", "迷雾森林",
            "寒冰洞", "赤焰岭", "龙脊山", "紫霞峰", "黑风洞", "天池", "仙人谷"};
}
