package app.packs.ajedrezmotores;

/**
 * Pair of indices (a board row and column) that both stay -1 until assigned.
 */
final class IndexPair {

    int row    = -1;
    int column = -1;

}
