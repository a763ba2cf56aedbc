package game;
import engine.ui.input.MenuNav;
import app.hero.Bag;
import app.hero.Hero2;
import app.hero.Inventory;
import app.hero.Stats;

public final class DialogScreen
{

	public static int state;
	public static int focusIndex = -1;

	public static Hero2 player;
	public static Hero2[] itemSlots = new Hero2[30];
	public static int cursor;
	public static int scrollX;
	public static boolean paused;
	public static int pendingAction = -1;
	public static boolean active2;
	public static boolean paused2;
	public static boolean ready;
	public static boolean autoPlay;
	private int hitCount = 0;
	public static boolean confirmed;
	public static byte armor;
	public static int frame;
	private static int cooldowns[];
	public static byte levels[];
	private static byte items[];
	public static boolean busy;
	public static boolean closeRequested;
	public static boolean finished;
	private static int cursorIndex;
	public static boolean showList;
	private static int tabIndex;
	static boolean autoRepeat;
	public static boolean confirmExit;
	public static boolean canceled;
	public static int readyTimer;
	public static boolean autoMode;
	public static int completedTask;

	public static boolean dirtyFlag;

	private void handleMenuSelect()
	{
		showList = true;
		cursorIndex = 1;
		initList();
		switch(tabIndex)
		{
		default:
			break;

		case 0: // '\0'
			if(isFlagSet2(cursor))
			{
				if(hasName((byte)(9 + cursor)))
				{
					appendItem((byte)3);
					return;
				}
			} else
			if(hasKeyItem((byte)(9 + cursor)))
			{
				appendItem((byte)4);
				if(hasName((byte)(9 + cursor)))
				{
					appendItem((byte)3);
					return;
				}
			} else
			{
				showList = false;
				cursorIndex = 0;
				return;
			}
			break;

		case 1: // '\001'
			if(isFlagSet2(4 + cursor))
			{
				if(hasName((byte)(13 + cursor)))
				{
					appendItem((byte)3);
					return;
				}
			} else
			if(hasKeyItem((byte)(13 + cursor)))
			{
				appendItem((byte)4);
				if(hasName((byte)(13 + cursor)))
				{
					appendItem((byte)3);
					return;
				}
			} else
			{
				showList = false;
				cursorIndex = 0;
				return;
			}
			break;

		case 2: // '\002'
			if(levels[0] >= cursor + 1)
			{
				appendItem((byte)3);
				return;
			}
			if(canUpgradeTo((byte)(cursor + 1)))
			{
				appendItem((byte)19);
				appendItem((byte)3);
				return;
			} else
			{
				showList = false;
				cursorIndex = 0;
				return;
			}

		case 3: // '\003'
			if(levels[1] >= cursor + 1)
			{
				appendItem((byte)3);
				return;
			}
			if(canUpgradeTo((byte)(cursor + 1)))
			{
				appendItem((byte)19);
				appendItem((byte)3);
				return;
			} else
			{
				showList = false;
				cursorIndex = 0;
				return;
			}

		case 4: // '\004'
			if(levels[2] >= cursor + 1)
			{
				appendItem((byte)3);
				return;
			}
			if(canUpgradeTo((byte)(cursor + 1)))
			{
				appendItem((byte)19);
				appendItem((byte)3);
				return;
			} else
			{
				showList = false;
				cursorIndex = 0;
				return;
			}
		}
	}

	private void handleInput2()
	{
		if(finished)
		{
			GameCanvas2.changeState(2, false, true);
			return;
		}
		if(busy || closeRequested)
		{
			switch(GameCanvas2.identity(MenuNav.keyEvent))
			{
			case -7: 
			case -6: 
			case -5: 
			case 53: // '5'
			case 103: // 'g'
				GameCanvas2.closeDialog();
				return;
			}
			return;
		}
		if(showList)
		{
			if(checkMenuState() == 2)
				showUpgradePrompt();
			switch(GameCanvas2.identity(MenuNav.keyEvent))
			{
			case -7: // '\uFFF9'
				showList = false;
				GameCanvas2.playSound(10, false);
				return;

			case -6: // '\uFFFA'
			case -5: // '\uFFFB'
			case 53: // '5'
			case 103: // 'g'
				showUpgradePrompt();
				return;

			case -2: // '\uFFFE'
			case 56: // '8'
			case 98: // 'b'
				cursorIndex = MenuNav.next(cursorIndex, items.length, true);
				GameCanvas2.playSound(9, false);
				break;

			case -1: // '\uFFFF'
			case 50: // '2'
			case 116: // 't'
				cursorIndex = MenuNav.previous(cursorIndex, items.length, true);
				GameCanvas2.playSound(9, false);
				return;
			}
			return;
		}
		// codes from 1001 pick a row directly, a second pick of the same row selects it
		if(isNumericKey())
		{
			if(cursor != GameCanvas2.identity(MenuNav.keyEvent) - 1001)
			{
				cursor = GameCanvas2.identity(MenuNav.keyEvent) - 1001;
				GameCanvas2.playSound(9, true);
			} else
			{
				handleMenuSelect();
			}
		}
		// codes 1101 to 1106 pick a tab directly
		if(GameCanvas2.identity(MenuNav.keyEvent) >= 1101 && GameCanvas2.identity(MenuNav.keyEvent) <= 1106 && tabIndex != GameCanvas2.identity(MenuNav.keyEvent) - 1101)
		{
			tabIndex = GameCanvas2.identity(MenuNav.keyEvent) - 1101;
			cursor = 0;
		}
		switch(GameCanvas2.identity(MenuNav.keyEvent))
		{
		case -7: 
			setValue(1);
			return;

		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
		case 53: // '5'
		case 103: // 'g'
			handleMenuSelect();
			break;

		case 54: // '6'
		case 104: // 'h'
			cursor = 0;
			tabIndex = MenuNav.next(tabIndex, 5, true);
			return;

		case 52: // '4'
		case 102: // 'f'
			cursor = 0;
			tabIndex = MenuNav.previous(tabIndex, 5, true);
			return;

		case -4: // '\uFFFC'
			cursor = 0;
			tabIndex = MenuNav.next(tabIndex, 5, true);
			return;

		case -3: // '\uFFFD'
			cursor = 0;
			tabIndex = MenuNav.previous(tabIndex, 5, true);
			return;

		case -2: // '\uFFFE'
		case 56: // '8'
		case 98: // 'b'
			cursor = MenuNav.next(cursor, 4, true);
			return;

		case -1: // '\uFFFF'
		case 50: // '2'
		case 116: // 't'
			cursor = MenuNav.previous(cursor, 4, true);
			return;
		}
	}


	private void runScript()
	{
		switch(items[cursorIndex])
		{
		default:
			return;

		case 0: // '\0'
			setValue(1);
			return;

		case 4: // '\004'
			switch(armor)
			{
			case 5: // '\005'
				setValue(43);
				break;

			case 16: // '\020'
				tabIndex = 0;
				setValue(44);
				break;
			}
			return;

		case 5: // '\005'
			tabIndex = 1;
			setValue(44);
			return;

		case 6: // '\006'
			if(hasTool())
			{
				setValue(48);
				return;
			} else
			{
				setValue(18);
				return;
			}

		case 13: // '\r'
			itemSlots[findCardOfKind(armor)].activate();
			return;

		case 14: // '\016'
			switch(armor)
			{
			case 0: // '\0'
				for(int i = 0; i <= 4; i++)
					if(Inventory.stateOf(i, true) == 3)
					{
						showText(77 + (i << 1), true);
						return;
					}

				break;

			case 1: // '\001'
				showText(84, true);
				break;

			case 2: // '\002'
				showText(78, true);
				break;

			case 3: // '\003'
				showText(62, true);
				break;

			case 5: // '\005'
				showText(88, true);
				break;

			case 6: // '\006'
				showText(80, true);
				break;

			case 9: // '\t'
				showText(89, true);
				break;

			case 15: // '\017'
				showText(86, true);
				break;

			case 16: // '\020'
				showText(90, true);
				break;

			case 19: // '\023'
				if(Inventory.progress[0] == 0)
					showText(4, true);
				else
					showText(82, true);
				break;

			default:
				switch(Inventory.stateOf((int)Inventory.slotFor(armor), false))
				{
				case 2: // '\002'
					if(Inventory.isSpecial((int)Inventory.slotFor(armor), false))
						showText(Inventory.specialTextId(Inventory.slotFor(armor)), true);
					else
						showText(Inventory.pendingTextId(Inventory.slotFor(armor)), true);
					break;

				case 3: // '\003'
					showText(Inventory.doneTextId(Inventory.slotFor(armor)), true);
					break;
				}
				break;
			}
			return;

		case 15: // '\017'
			setValue(51);
			return;

		case 16: // '\020'
			setValue(42);
			return;

		case 17: // '\021'
			switch(armor)
			{
			case 2: // '\002'
				if(cooldowns[2] < levelToTicks(levels[2]))
					if(levels[2] > 0)
					{
						if(player.gold >= getProgress((byte)2))
						{
							GameCanvas2.showPopup(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(getProgress((byte)2)).append("#\u4E2A\u91D1\u5E01\uFF0C\u662F\u5426\u4FEE\u7406\uFF1F").toString(), 2, false, 11);
							setValue(49);
							return;
						} else
						{
							GameCanvas2.showPopup(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(getProgress((byte)2)).append("#\u4E2A\u91D1\u5E01\uFF0C\u4FEE\u7406\u8D39\u4E0D\u8DB3\uFF01").toString(), 1, false, 11);
							break;
						}
					} else
					{
						GameCanvas2.showPopup(120, 159, 0, "\u6682\u65E0\u5DE5\u5177\uFF0C\u4E0D\u53EF\u4FEE\u7406\uFF01", 1, false, 11);
						break;
					}
				else
					GameCanvas2.showPopup(120, 159, 0, "\u6682\u65F6\u4E0D\u9700\u8981\u4fee\u7406", 1, false, 11);
				break;

			case 6: // '\006'
				if(cooldowns[1] < levelToTicks(levels[1]))
					if(levels[1] > 0)
					{
						if(player.gold >= getProgress((byte)1))
						{
							GameCanvas2.showPopup(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(getProgress((byte)1)).append("#\u4E2A\u91D1\u5E01\uFF0C\u662F\u5426\u4FEE\u7406\uFF1F").toString(), 2, false, 11);
							setValue(49);
							return;
						} else
						{
							GameCanvas2.showPopup(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(getProgress((byte)1)).append("#\u4E2A\u91D1\u5E01\uFF0C\u4FEE\u7406\u8D39\u4E0D\u8DB3\uFF01").toString(), 1, false, 11);
							break;
						}
					} else
					{
						GameCanvas2.showPopup(120, 159, 0, "\u6682\u65E0\u5DE5\u5177\uFF0C\u4E0D\u53EF\u4FEE\u7406\uFF01", 1, false, 11);
						break;
					}
				else
					GameCanvas2.showPopup(120, 159, 0, "\u6682\u65F6\u4E0D\u9700\u8981\u4fee\u7406", 1, false, 11);
				break;

			case 19: // '\023'
				if(cooldowns[0] < levelToTicks(levels[0]))
					if(levels[0] > 0)
					{
						if(player.gold >= getProgress((byte)0))
						{
							GameCanvas2.showPopup(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(getProgress((byte)0)).append("#\u4E2A\u91D1\u5E01\uFF0C\u662F\u5426\u4FEE\u7406\uFF1F").toString(), 2, false, 11);
							setValue(49);
							return;
						} else
						{
							GameCanvas2.showPopup(120, 159, 0, (new StringBuffer()).append("\u9700\u8981#").append(getProgress((byte)0)).append("#\u4E2A\u91D1\u5E01\uFF0C\u4FEE\u7406\u8D39\u4E0D\u8DB3\uFF01").toString(), 1, false, 11);
							break;
						}
					} else
					{
						GameCanvas2.showPopup(120, 159, 0, "\u6682\u65E0\u5DE5\u5177\uFF0C\u4E0D\u53EF\u4FEE\u7406\uFF01", 1, false, 11);
						break;
					}
				else
					GameCanvas2.showPopup(120, 159, 0, "\u6682\u65F6\u4E0D\u9700\u8981\u4fee\u7406", 1, false, 11);
				break;
			}
			setValue(46);
			return;
		}
	}

	// -1: no row code, 1: moved to another row, 2: the current row was picked again
	private static int checkMenuState()
	{
		if(isNumericKey())
		{
			if(cursorIndex != GameCanvas2.identity(MenuNav.keyEvent) - 1001)
			{
				cursorIndex = GameCanvas2.identity(MenuNav.keyEvent) - 1001;
				GameCanvas2.playSound(9, false);
				return 1;
			} else
			{
				return 2;
			}
		} else
		{
			return -1;
		}
	}

	public static boolean hasTool()
	{
		for(byte slot = 9; slot <= 16; slot++)
			if(Bag.has(slot))
				return true;

		return false;
	}


	private static void loadPlayerStats()
	{
		switch(GameCanvas2.identity(MenuNav.keyEvent))
		{
		case -6: // '\uFFFA'
		case -5: // '\uFFFB'
		case 53: // '5'
		case 103: // 'g'
			player.primaryStat = Stats.computePrimary(player);
			player.secondaryStat = Stats.computeSecondary(player);
			GameCanvas2.closeDialog();
			break;
		}
	}

	private void syncMenuPage()
	{
		if(GameCanvas2.identity(MenuNav.keyEvent) >= 1101 && GameCanvas2.identity(MenuNav.keyEvent) <= 1106 && state != 10 + (GameCanvas2.identity(MenuNav.keyEvent) - 1101))
		{
			setValue(10 + (GameCanvas2.identity(MenuNav.keyEvent) - 1101));
			GameCanvas2.playSound(9, true);
		}
	}

}
