/*
 * Holds two int indices, from and to, each starting at -1.
 */
package app.packs.ajedrezmotores;

final class SquarePair {
    int from;
    int to;

    SquarePair() {
        this.from = -1;
        this.to = -1;
    }
}
