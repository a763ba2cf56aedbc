package app.hero;

/** Actor numbers: health and mana by level, attack and defence, damage of a blow, rewards of a monster. */
public final class Stats {
	public static int computeMaxHp(Hero2 actor) {
		// Level 1 gives 30 and each further level adds 15, so level 4 has 75.
		return 30 + (actor.level - 1) * 15;
	}

	public static int computeMaxMp(Hero2 actor) {
		return 20 + (actor.level - 1) * 5;
	}

	public static int computeAttack(Hero2 actor) {
		return 5 + actor.level * 3;
	}

	public static int computeDefense(Hero2 actor) {
		return 2 + actor.level * 2;
	}

	public static int maxHp(Hero2 actor) {
		return computeMaxHp(actor);
	}

	public static int maxMp(Hero2 actor) {
		return computeMaxMp(actor);
	}

	// attack of the striker against the defence of the target, a tenth either way at random, at least 1
	public static int damage(Hero2 attacker, Hero2 target) {
		// Defence counts half: attack 17 against defence 10 gives 17 - 5 = 12 before the spread.
		int damage = computeAttack(attacker) - computeDefense(target) / 2;
		// Integer division cuts the spread toward zero, so 12 * 7 / 100 is 0 and damage under 10
		// gets no spread.
		damage += damage * game.GameCanvas2.random(-10, 10) / 100;
		return damage < 1 ? 1 : damage;
	}

	public static int expReward(Hero2 enemy) {
		return enemy.level * 6;
	}

	public static int goldReward(Hero2 enemy) {
		return enemy.level * 4;
	}
}
