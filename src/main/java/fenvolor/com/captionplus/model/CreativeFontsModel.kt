/*
 * Holds a fixed table that restyles plain letters and digits: each row pairs one source character
 * with twelve decorative versions of it, one per style. The companion object names the twelve
 * styles with string keys, lists those keys, and returns the rows. A style is applied by finding
 * the row whose text equals a character and reading the column that the key names. Nothing here is
 * mutable, so the calls need no order and share no state.
 */
package fenvolor.com.captionplus.model

/**
 * The outer class declares no members of its own. The nested data class and the companion object
 * are reached through the class name, with no instance.
 */
class CreativeFontsModel {
    /**
     * text is the plain source character, and each other property is that character in one style.
     * The values are Strings rather than Chars because many glyphs lie outside the Basic
     * Multilingual Plane and take two UTF-16 units. For example, "𝕒" has length 2. Each
     * strike-through value is the base character plus a combining mark, so it also has length 2.
     * Because this is a data class, equality compares all thirteen values.
     */
    data class FancyText(
        val text: String, val reverseText: String,
        val verticallyReverseTxt: String, val circledTxt: String,
        val squaredTxt: String, val cursiveTxt: String, val doubleStrokeText: String,
        val spikedText: String, val spikedBoldText: String, val roundedText: String,
        val boldScriptText: String, val boldText: String, val strikeThroughText: String
    )

    /**
     * The twelve keys match the twelve styled properties of FancyText one to one in meaning, not
     * in spelling. For example, REVERSED_TEXT goes with reverseText and CIRCLED_TEXT with
     * circledTxt. Keys compare as exact, case-sensitive strings.
     */
    companion object {
        const val REVERSED_TEXT = "reversedText"
        const val VERTICALLY_REVERSED_TEXT = "verticallyReversedText"
        const val CIRCLED_TEXT = "circledText"
        const val SQUARED_TEXT = "squaredText"
        const val CURSIVE_TEXT = "cursiveText"
        const val DOUBLE_STROKE_TEXT = "doubleStrokeText"
        const val SPIKED_TEXT = "spikedText"
        const val SPIKED_BOLD_TEXT = "spikedBoldText"
        const val ROUNDED_TEXT = "roundedText"
        const val BOLD_SCRIPT_TEXT = "boldScriptText"
        const val BOLD_TEXT = "boldText"
        const val STRIKE_THROUGH_TEXT = "strikeThroughText"

        /**
         * All twelve keys appear here, each exactly once, but the order differs from the
         * constructor order of FancyText. For example, DOUBLE_STROKE_TEXT is third here, while
         * doubleStrokeText is sixth among the styled properties. A position in this list therefore
         * cannot index a property. A new list is built on each call.
         */
        fun fancyTextTypes() = listOf(REVERSED_TEXT, VERTICALLY_REVERSED_TEXT, DOUBLE_STROKE_TEXT, SPIKED_TEXT,
            ROUNDED_TEXT, STRIKE_THROUGH_TEXT, BOLD_TEXT, CIRCLED_TEXT, SQUARED_TEXT, CURSIVE_TEXT,
            SPIKED_BOLD_TEXT, BOLD_SCRIPT_TEXT)

        /**
         * There are 62 rows: a to z, then A to Z, then 0 to 9. Every text value is unique, so a
         * lookup by text finds at most one row. Spaces, punctuation and accented letters have no
         * row at all. The columns do not map back uniquely. Squared gives "🄰" for both "a" and
         * "A". Cursive and bold script share their uppercase glyphs. Most styles leave digits
         * unchanged, as with "0" in the squared column. The list and every row are built anew on
         * each call.
         */
        fun fancyText(): List<FancyText> = listOf(
            FancyText("a", "ɒ", "ɐ", "ⓐ", "🄰", "𝒶", "𝕒", "𝔞", "𝖆", "α", "𝓪", "𝐚", "a̶"),
            FancyText("b", "d", "q", "ⓑ", "🄱", "𝒷", "𝕓", "𝔟", "𝖇", "в", "𝓫", "𝐛", "b̶"),
            FancyText("c", "ɔ", "ɔ", "ⓒ", "🄲", "𝒸", "𝕔", "𝔠", "𝖈", "¢", "𝓬", "𝐜", "c̶"),
            FancyText("d", "b", "p", "ⓓ", "🄳", "𝒹", "𝕕", "𝔡", "𝖉", "∂", "𝓭", "𝐝", "d̶"),
            FancyText("e", "ɘ", "ɘ", "ⓔ", "🄴", "𝑒", "𝕖", "𝔢", "𝖊", "є", "𝓮", "𝐞", "e̶"),
            FancyText("f", "ʇ", "ɟ", "ⓕ", "🄵", "𝒻", "𝕗", "𝔣", "𝖋", "ƒ", "𝓯", "𝐟", "f̶"),
            FancyText("g", "ϱ", "ɓ", "ⓖ", "🄶", "𝑔", "𝕘", "𝔤", "𝖌", "g", "𝓰", "𝐠", "g̶"),
            FancyText("h", "ʜ", "ɥ", "ⓗ", "🄷", "𝒽", "𝕙", "𝔥", "𝖍", "н", "𝓱", "𝐡", "h̶"),
            FancyText("i", "i", "ı", "ⓘ", "🄸", "𝒾", "𝕚", "𝔦", "𝖎", "ι", "𝓲", "𝐢", "i̶"),
            FancyText("j", "į", "ɾ", "ⓙ", "🄹", "𝒿", "𝕛", "𝔧", "𝖏", "נ", "𝓳", "𝐣", "j̶"),
            FancyText("k", "ʞ", "ʞ", "ⓚ", "🄺", "𝓀", "𝕜", "𝔨", "𝖐", "к", "𝓴", "𝐤", "k̶"),
            FancyText("l", "l", "l", "ⓛ", "🄻", "𝓁", "𝕝", "𝔩", "𝖑", "ℓ", "𝓵", "𝐥", "l̶"),
            FancyText("m", "m", "ɯ", "ⓜ", "🄼", "𝓂", "𝕞", "𝔪", "𝖒", "м", "𝓶", "𝐦", "m̶"),
            FancyText("n", "n", "u", "ⓝ", "🄽", "𝓃", "𝕟", "𝔫", "𝖓", "η", "𝓷", "𝐧", "n̶"),
            FancyText("o", "o", "o", "ⓞ", "🄾", "𝑜", "𝕠", "𝔬", "𝖔", "σ", "𝓸", "𝐨", "o̶"),
            FancyText("p", "q", "d", "ⓟ", "🄿", "𝓅", "𝕡", "𝔭", "𝖕", "ρ", "𝓹", "𝐩", "p̶"),
            FancyText("q", "p", "b", "ⓠ", "🅀", "𝓆", "𝕢", "𝔮", "𝖖", "q", "𝓺", "𝐪", "q̶"),
            FancyText("r", "ɿ", "ɹ", "ⓡ", "🅁", "𝓇", "𝕣", "𝔯", "𝖗", "я", "𝓻", "𝐫", "r̶"),
            FancyText("s", "ƨ", "s", "ⓢ", "🅂", "𝓈", "𝕤", "𝔰", "𝖘", "ѕ", "𝓼", "𝐬", "s̶"),
            FancyText("t", "Ɉ", "ʇ", "ⓣ", "🅃", "𝓉", "𝕥", "𝔱", "𝖙", "т", "𝓽", "𝐭", "t̶"),
            FancyText("u", "υ", "n", "ⓤ", "🅄", "𝓊", "𝕦", "𝔲", "𝖚", "υ", "𝓾", "𝐮", "u̶"),
            FancyText("v", "v", "ʌ", "ⓥ", "🅅", "𝓋", "𝕧", "𝔳", "𝖛", "ν", "𝓿", "𝐯", "v̶"),
            FancyText("w", "w", "ʍ", "ⓦ", "🅆", "𝓌", "𝕨", "𝔴", "𝖜", "ω", "𝔀", "𝐰", "w̶"),
            FancyText("x", "x", "x", "ⓧ", "🅇", "𝓍", "𝕩", "𝔵", "𝖝", "χ", "𝔁", "𝐱", "x̶"),
            FancyText("y", "γ", "ʎ", "ⓨ", "🅈", "𝓎", "𝕪", "𝔶", "𝖞", "у", "𝔂", "𝐲", "y̶"),
            FancyText("z", "z", "z", "ⓩ", "🅉", "𝓏", "𝕫", "𝔷", "𝖟", "z", "𝔃", "𝐳", "z̶"),

            FancyText("A", "A", "∀", "Ⓐ", "🄰", "𝓐", "𝔸", "𝔄", "𝕬", "α", "𝓐", "𝐀", "A̶"),
            FancyText("B", "ઘ", "ᙠ", "Ⓑ", "🄱", "𝓑", "𝔹", "𝔅", "𝕭", "в", "𝓑", "𝐁", "B̶"),
            FancyText("C", "Ɔ", "Ɔ", "Ⓒ", "🄲", "𝓒", "ℂ", "ℭ", "𝕮", "¢", "𝓒", "𝐂", "C̶"),
            FancyText("D", "Ⴇ", "ᗡ", "Ⓓ", "🄳", "𝓓", "𝔻", "𝔇", "𝕯", "∂", "𝓓", "𝐃", "D̶"),
            FancyText("E", "Ǝ", "Ǝ", "Ⓔ", "🄴", "𝓔", "𝔼", "𝔈", "𝕰", "є", "𝓔", "𝐄", "E̶"),
            FancyText("F", "ᆿ", "Ⅎ", "Ⓕ", "🄵", "𝓕", "𝔽", "𝔉", "𝕱", "ƒ", "𝓕", "𝐅", "F̶"),
            FancyText("G", "Ә", "⅁", "Ⓖ", "🄶", "𝓖", "𝔾", "𝔊", "𝕲", "g", "𝓖", "𝐆", "G̶"),
            FancyText("H", "H", "H", "Ⓗ", "🄷", "𝓗", "ℍ", "ℌ", "𝕳", "н", "𝓗", "𝐇", "H̶"),
            FancyText("I", "I", "I", "Ⓘ", "🄸", "𝓘", "𝕀", "ℑ", "𝕴", "ι", "𝓘", "𝐈", "I̶"),
            FancyText("J", "Ⴑ", "ſ", "Ⓙ", "🄹", "𝓙", "𝕁", "𝔍", "𝕵", "נ", "𝓙", "𝐉", "J̶"),
            FancyText("K", "ﻼ", "⋊", "Ⓚ", "🄺", "𝓚", "𝕂", "𝔎", "𝕶", "к", "𝓚", "𝐊", "K̶"),
            FancyText("L", "⅃", "˥", "Ⓛ", "🄻", "𝓛", "𝕃", "𝔏", "𝕷", "ℓ", "𝓛", "𝐋", "L̶"),
            FancyText("M", "M", "W", "Ⓜ", "🄼", "𝓜", "𝕄", "𝔐", "𝕸", "м", "𝓜", "𝐌", "M̶"),
            FancyText("N", "И", "N", "Ⓝ", "🄽", "𝓝", "ℕ", "𝔑", "𝕹", "η", "𝓝", "𝐍", "N̶"),
            FancyText("O", "O", "O", "Ⓞ", "🄾", "𝓞", "𝕆", "𝔒", "𝕺", "σ", "𝓞", "𝐎", "O̶"),
            FancyText("P", "Գ", "Ԁ", "Ⓟ", "🄿", "𝓟", "ℙ", "𝔓", "𝕻", "ρ", "𝓟", "𝐏", "P̶"),
            FancyText("Q", "Ϙ", "Ό", "Ⓠ", "🅀", "𝓠", "ℚ", "𝔔", "𝕼", "q", "𝓠", "𝐐", "Q̶"),
            FancyText("R", "Я", "ᴚ", "Ⓡ", "🅁", "𝓡", "ℝ", "ℜ", "𝕽", "я", "𝓡", "𝐑", "R̶"),
            FancyText("S", "Ƨ", "S", "Ⓢ", "🅂", "𝓢", "𝕊", "𝔖", "𝕾", "ѕ", "𝓢", "𝐒", "S̶"),
            FancyText("T", "T", "⊥", "Ⓣ", "🅃", "𝓣", "𝕋", "𝔗", "𝕿", "т", "𝓣", "𝐓", "T̶"),
            FancyText("U", "U", "∩", "Ⓤ", "🅄", "𝓤", "𝕌", "𝔘", "𝖀", "υ", "𝓤", "𝐔", "U̶"),
            FancyText("V", "V", "Λ", "Ⓥ", "🅅", "𝓥", "𝕍", "𝔙", "𝖁", "ν", "𝓥", "𝐕", "V̶"),
            FancyText("W", "W", "M", "Ⓦ", "🅆", "𝓦", "𝕎", "𝔚", "𝖂", "ω", "𝓦", "𝐖", "W̶"),
            FancyText("X", "X", "X", "Ⓧ", "🅇", "𝓧", "𝕏", "𝔛", "𝖃", "χ", "𝓧", "𝐗", "X̶"),
            FancyText("Y", "Y", "⅄", "Ⓨ", "🅈", "𝓨", "𝕐", "𝔜", "𝖄", "у", "𝓨", "𝐘", "Y̶"),
            FancyText("Z", "Z", "Z", "Ⓩ", "🅉", "𝓩", "ℤ", "ℨ", "𝖅", "z", "𝓩", "𝐙", "Z̶"),
            FancyText("0", "0", "0", "⓪", "0", "0", "𝟘", "0", "0", "0", "0", "𝟎", "0̶"),
            FancyText("1", "Ɩ", "⇂", "①", "1", "1", "𝟙", "1", "1", "1", "1", "𝟏", "1̶"),
            FancyText("2", "ς", "ᄅ", "②", "2", "2", "𝟚", "2", "2", "2", "2", "𝟐", "2̶"),
            FancyText("3", "Ɛ", "Ɛ", "③", "3", "3", "𝟛", "3", "3", "3", "3", "𝟑", "3̶"),
            FancyText("4", "μ", "ㄣ", "④", "4", "4", "𝟜", "4", "4", "4", "4", "𝟒", "4̶"),
            FancyText("5", "ट", "ގ", "⑤", "5", "5", "𝟝", "5", "5", "5", "5", "𝟓", "5̶"),
            FancyText("6", "ღ", "9", "⑥", "6", "6", "𝟞", "6", "6", "6", "6", "𝟔", "6̶"),
            FancyText("7", "٢", "ㄥ", "⑦", "7", "7", "𝟟", "7", "7", "7", "7", "𝟕", "7̶"),
            FancyText("8", "8", "8", "⑧", "8", "8", "𝟠", "8", "8", "8", "8", "𝟖", "8̶"),
            FancyText("9", "୧", "6", "⑨", "9", "9", "𝟡", "9", "9", "9", "9", "𝟗", "9̶"))
    }
}
