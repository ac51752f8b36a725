/*
 * Decides whether toast text is shown in English and, when it is, translates known French titles
 * and bodies. isEnglish checks, in order, a method found by reflection, a system property, a
 * config file under the game directory, then the JVM user language. title, label and body call it
 * on every use, so a change in any source takes effect on the next call. Titles go through an
 * exact-match table plus one prefix rule, and bodies go through full-line regex patterns first,
 * then literal substring replacements. Text with no known translation passes through unchanged,
 * and null becomes an empty string.
 */
package fr.telsavel.notify.client;

/**
 * Selecteur FR/EN pour les toasts. Lit la sélection du joueur dans le menu (via
 * reflexion sur fr.telsavel.menu.client.ClientLang#isEnglish si dispo) ou via une
 * propriete systeme `telsavel.ui.lang` (= fr ou en) / fichier de config.
 * Les chaines FR sont mappees ici vers EN.
 */
public final class NotifyI18n {
	private NotifyI18n() {}

	public static boolean isEnglish() {
		// 1) Tente ClientLang du Menu via reflexion.
		try {
			Class<?> cl = Class.forName("fr.telsavel.menu.client.ClientLang");
			// Any failure here is swallowed and falls through to the next source, whether the
			// class is absent, the method is missing or it throws. A null or non-Boolean result
			// also falls through.
			Object o = cl.getMethod("isEnglish").invoke(null);
			if (Boolean.TRUE.equals(o)) return true;
			if (Boolean.FALSE.equals(o)) return false;
		} catch (Throwable ignored) {}
		// 2) Propriete systeme
		String sys = System.getProperty("telsavel.ui.lang", "");
		// An empty property counts as unset. Any other value starting with en in any case selects
		// English, e.g. EN_us, and every other value selects French without reaching the file.
		if (!sys.isEmpty()) return sys.toLowerCase().startsWith("en");
		// 3) Fichier config <gameDir>/config/telsavel-ui.lang (contenu = fr|en)
		try {
			java.nio.file.Path f = net.fabricmc.loader.api.FabricLoader.getInstance()
				.getGameDir().resolve("config").resolve("telsavel-ui.lang");
			if (java.nio.file.Files.isRegularFile(f)) {
				// The content is trimmed and lower-cased, so EN followed by a newline still
				// counts. Content starting with neither en nor fr falls through to the
				// user.language default.
				String c = java.nio.file.Files.readString(f, java.nio.charset.StandardCharsets.UTF_8).trim().toLowerCase();
				if (c.startsWith("en")) return true;
				if (c.startsWith("fr")) return false;
			}
		} catch (Throwable ignored) {}
		// 4) Defaut : heuristique systeme.
		return System.getProperty("user.language", "").toLowerCase().startsWith("en");
	}

	/**
	 * Delegates to isEnglish, so it repeats the whole lookup on each call.
	 */
	public static String langCode() { return isEnglish() ? "en" : "fr"; }

	/**
	 * Keys must match the incoming title exactly, including accents and case. Both Rang and Grade
	 * map to Rank.
	 */
	private static final java.util.Map<String, String> TITLES = new java.util.HashMap<>();
	static {
		TITLES.put("Soin", "Heal");
		TITLES.put("Heure", "Time");
		TITLES.put("Rang", "Rank");
		TITLES.put("Grade", "Rank");
		TITLES.put("Nouveau grade", "New rank");
		TITLES.put("Grade retiré", "Rank removed");
		TITLES.put("Caisse ouverte", "Crate opened");
		TITLES.put("Caisse", "Crate");
		TITLES.put("Ticket ouvert", "Ticket opened");
		TITLES.put("Ticket fermé", "Ticket closed");
		TITLES.put("Objet reçu", "Item received");
		TITLES.put("Objet en file", "Item queued");
		TITLES.put("Cadeau staff", "Staff gift");
		TITLES.put("Clé reçue", "Key received");
		TITLES.put("Rôle staff", "Staff role");
		TITLES.put("Rôle staff retiré", "Staff role removed");
		TITLES.put("Gelé", "Frozen");
		TITLES.put("Dégelé", "Unfrozen");
		TITLES.put("Monde", "World");
		TITLES.put("Menu", "Menu");
		TITLES.put("ACHAT BOUTIQUE", "SHOP PURCHASE");
		TITLES.put("ERREUR", "ERROR");
		TITLES.put("Préparation de la carte", "Map preparation");
		TITLES.put("Carte prête", "Map ready");
	}

	public static String title(String t) {
		// When French is selected or the title is empty, nothing is translated. Null becomes an
		// empty string in either language.
		if (!isEnglish() || t == null || t.isEmpty()) return t == null ? "" : t;
		// An exact table match wins. Otherwise a title starting with Réponse ticket has that
		// phrase replaced, e.g. Réponse ticket #12 becomes Ticket reply #12, and any other title
		// is returned as given.
		String v = TITLES.get(t);
		if (v != null) return v;
		// Préfixe ticket dynamique
		if (t.startsWith("Réponse ticket")) return t.replace("Réponse ticket", "Ticket reply");
		return t;
	}

	/**
	 * Labels share the title table and its prefix rule.
	 */
	public static String label(String l) { return title(l); }

	/**
	 * Each pattern must match the whole body, and its captured groups carry names, percentages and
	 * durations into the English template.
	 */
	private static final java.util.regex.Pattern CHUNKY_PROG = java.util.regex.Pattern.compile(
		"^Monde : (.+) · (\\d+) % terminé · reste environ (.+)$");
	private static final java.util.regex.Pattern CHUNKY_DONE = java.util.regex.Pattern.compile(
		"^La préparation de (.+) est terminée\\.$");
	private static final java.util.regex.Pattern RESTART = java.util.regex.Pattern.compile(
		"^Redémarrage automatique pour mise à jour — (.+)$");
	private static final java.util.regex.Pattern CLEAR_ITEMS = java.util.regex.Pattern.compile(
		"^Items au sol / dans les airs dans (.+) !$");
	private static final java.util.regex.Pattern CLEAR_POKES = java.util.regex.Pattern.compile(
		"^Pokémon sauvages au sol / dans les airs dans (.+) !$");
	/**
	 * These match only a bare count and unit, e.g. 5 minutes or 1 seconde. Because matches() is
	 * used, any extra text sends enDuration to its replacement fallback.
	 */
	private static final java.util.regex.Pattern MINUTES = java.util.regex.Pattern.compile("(\\d+) minutes?");
	private static final java.util.regex.Pattern SECONDS = java.util.regex.Pattern.compile("(\\d+) secondes?");

	public static String body(String b) {
		// This is the same guard as in title: null gives an empty string, and French or empty
		// input is returned untouched.
		if (!isEnglish() || b == null || b.isEmpty()) return b == null ? "" : b;
		java.util.regex.Matcher m;
		// The patterns are tried in this order and the first full match returns. For example,
		// Monde : Nether · 42 % terminé · reste environ 3 min returns World: Nether · 42% done ·
		// about 3 min left, which drops the space before the percent sign.
		if ((m = RESTART.matcher(b)).matches()) return "Automatic restart for update — " + m.group(1);
		if ((m = CLEAR_ITEMS.matcher(b)).matches()) return "Ground / airborne items in " + enDuration(m.group(1)) + "!";
		if ((m = CLEAR_POKES.matcher(b)).matches()) return "Wild Pokémon on ground / in air in " + enDuration(m.group(1)) + "!";
		if ((m = CHUNKY_PROG.matcher(b)).matches()) return "World: " + m.group(1) + " · " + m.group(2) + "% done · about " + enEta(m.group(3)) + " left";
		if ((m = CHUNKY_DONE.matcher(b)).matches()) return "Preparation of " + m.group(1) + " is complete.";
		// This exact-sentence case is checked only after every regex pattern has failed.
		if (b.equals("Aucun item / projectile à supprimer.")) return "No items / projectiles to clear.";
		// A body containing this phrase gets only these three replacements and returns here. Any
		// body that reaches the final chain has every listed sentence replaced wherever it occurs,
		// so several known sentences in one body are all translated, while unknown text stays
		// French.
		if (b.contains("sauvages supprimés")) {
			return b.replace(" sauvages supprimés", " wild removed")
				.replace(" en combat protégés", " protected in battle")
				.replace(" joueur / ranch protégés", " player / ranch protected");
		}
		// Both markers must be present, and a matching body likewise returns before the final
		// replacement chain.
		if (b.contains(" items · ") && b.contains(" orbes XP")) {
			return b.replace(" items · ", " items · ")
				.replace(" orbes XP · ", " XP orbs · ")
				.replace(" blocs · ", " blocks · ")
				.replace(" projectiles (", " projectiles (");
		}
		// Soins
		return b.replace("Équipe soignée.", "Party healed.")
			.replace("Aucun Pokémon à soigner.", "No Pokémon to heal.")
			.replace(" Pokémon soigné(s).", " Pokémon healed.")
			.replace("Cooldown : ", "Cooldown: ")
			.replace(" (ton grade : ", " (your rank: ")
			.replace(" min).", " min).")
			// Éclosion / relance shiny
			.replace("Éclosion forcée de tous les œufs proches (16 blocs).", "Forced hatch of all nearby eggs (16 blocks).")
			.replace("Éclosion forcée de l'œuf le plus proche (8 blocs).", "Forced hatch of the nearest egg (8 blocks).")
			.replace("Il te faut une Shiny Stone (ou Rare Candy) en inventaire.", "You need a Shiny Stone (or Rare Candy) in your inventory.")
			.replace("Équipe introuvable.", "Party not found.")
			.replace("Aucun Pokémon non-shiny dans l'équipe.", "No non-shiny Pokémon in the party.")
			.replace("Relance réussie — ton Pokémon brille ! (CD 24h)", "Reroll success — your Pokémon is shiny! (24h CD)")
			.replace("Pas de chance cette fois… (CD 24h, item consommé)", "No luck this time… (24h CD, item consumed)")
			.replace("Échec technique.", "Technical failure.")
			// PC
			.replace("Impossible d'ouvrir le PC (Cobblemon).", "Could not open the PC (Cobblemon).")
			.replace("Ouverture du PC…", "Opening PC…")
			// Vol
			.replace("Pas pendant un combat.", "Not during battle.")
			.replace("Vol désactivé.", "Flight disabled.")
			.replace("Vol coupé : hors de tes claims.", "Flight cut: outside your claims.")
			.replace("Bascule via Essential Commands.", "Toggled via Essential Commands.")
			// Misc
			.replace("Tiens un objet en main.", "Hold an item in your hand.")
			.replace("Heure du monde : ", "World time: ")
			.replace("Téléporté en surface.", "Teleported to the surface.")
			.replace("Tête reçue.", "Head received.")
			.replace("Tout l'équipement réparé.", "All equipment repaired.")
			.replace("Objet en main réparé.", "Held item repaired.")
			.replace("Tu es déjà sur ", "You are already on ")
			.replace("Tu es repassé Joueur.", "You are back to Player.")
			.replace("Un membre du staff t'a gelé.", "A staff member froze you.")
			.replace("Tu peux de nouveau bouger.", "You can move again.")
			.replace("Réservé au rang/grade ", "Requires rank ")
			.replace(" ou supérieur.", " or higher.")
			.replace(" (à la connexion)", " (on login)")
			.replace("Solde : ", "Balance: ")
			.replace(" (ventes).", " (sales).");
	}

	/**
	 * A bare count is singular only when it equals 1, since n > 1 picks the plural. For example, 2
	 * secondes becomes 2 seconds and 1 minute stays 1 minute.
	 */
	private static String enDuration(String s) {
		if (s == null) return "";
		java.util.regex.Matcher m = MINUTES.matcher(s);
		if (m.matches()) { int n = Integer.parseInt(m.group(1)); return n + (n > 1 ? " minutes" : " minute"); }
		m = SECONDS.matcher(s);
		if (m.matches()) { int n = Integer.parseInt(m.group(1)); return n + (n > 1 ? " seconds" : " second"); }
		// Any mixed or unmatched text falls back to substring replacement, e.g. 1 minute 30
		// secondes becomes 1 minute 30 seconds.
		return s.replace(" minutes", " minutes").replace(" minute", " minute").replace(" secondes", " seconds").replace(" seconde", " second");
	}

	/**
	 * Only the exact phrase quelques secondes is reworded, as a few seconds. Any other ETA keeps
	 * its h, min and s units, which read the same in English.
	 */
	private static String enEta(String s) {
		if (s == null) return "";
		if ("quelques secondes".equals(s)) return "a few seconds";
		return s.replace(" h ", " h ").replace(" min ", " min ").replace(" min", " min").replace(" s", " s");
	}
}
