package app.packs.ajedrezmotores;

/**
 * Pair of indices that both stay -1 until assigned.
 */
final class IndexPair {

    int firstIndex  = -1;
    int secondIndex = -1;

}
