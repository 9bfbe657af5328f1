package dev.j_a.ide.lsp.lsp4j

import org.eclipse.lsp4j.Location
import org.eclipse.lsp4j.Position

object LanguageServerComparators {
    /**
     * Line first, then character: (2, 30) sorts before (3, 0), and (3, 0) before (3, 4).
     */
    @JvmField
    val PositionComparator: Comparator<Position> = compareBy<Position> { it.line }.thenBy { it.character }

    /** By URI, then by the start and the end of the range. */
    @JvmField
    val LocationComparator: Comparator<Location> = compareBy<Location> { it.uri }
        .thenBy(PositionComparator) { it.range.start }
        .thenBy(PositionComparator) { it.range.end }
}
