/*
 * Holds one game's tag values as plain mutable fields. The seven required tags start at their PGN
 * placeholders and all others start empty. set routes a tag by name to its field, and values reads
 * the fields back in a fixed order, so they line up index by index with EtiquetasActivity's name
 * and extra arrays.
 */
package app.packs.ajedrezmotores;

/**
 * The PGN tags of the current game, in the order of EtiquetasActivity.TAG_NAMES. otherTags holds
 * any further tags as lines like [Name "Value"].
 */
final class GameTags {
    String event = "?";
    String site = "?";
    String date = "????.??.??";
    String round = "?";
    String white = "?";
    String black = "?";
    /**
     * "*" is the PGN result marker for an ongoing or unknown result.
     */
    String result = "*";
    String eco = "";
    String opening = "";
    String variation = "";
    String whiteElo = "";
    String blackElo = "";
    String plyCount = "";
    String eventDate = "";
    String timeControl = "";
    String termination = "";
    String terminationDetails = "";
    String annotator = "";
    String device = "";
    String whiteType = "";
    String blackType = "";
    String otherTags = "";

    /** The values in the order of EtiquetasActivity.TAG_NAMES. */
    String[] values() {
        // Must list 22 values in TAG_NAMES order; adding a tag means changing both places as well
        // as set.
        return new String[] {event, site, date, round, white, black, result, eco, opening, variation,
                whiteElo, blackElo, plyCount, eventDate, timeControl, termination, terminationDetails,
                annotator, device, whiteType, blackType, otherTags};
    }

    /** Sets one tag by its PGN name; an unknown name is kept in otherTags. */
    void set(String name, String value) {
        // Names match exactly, case included, so "eco" is not ECO and goes to default.
        switch (name) {
            case "Event": event = value; break;
            case "Site": site = value; break;
            case "Date": date = value; break;
            case "Round": round = value; break;
            case "White": white = value; break;
            case "Black": black = value; break;
            case "Result": result = value; break;
            case "ECO": eco = value; break;
            case "Opening": opening = value; break;
            case "Variation": variation = value; break;
            case "WhiteElo": whiteElo = value; break;
            case "BlackElo": blackElo = value; break;
            case "PlyCount": plyCount = value; break;
            case "EventDate": eventDate = value; break;
            case "TimeControl": timeControl = value; break;
            case "Termination": termination = value; break;
            case "TerminationDetails": terminationDetails = value; break;
            case "Annotator": annotator = value; break;
            case "Device": device = value; break;
            case "WhiteType": whiteType = value; break;
            case "BlackType": blackType = value; break;
            case "OtherTags": otherTags = value; break;
            default:
                // OtherTags as a name replaces the whole block, while an unknown name appends one
                // line. For example, set("Mode", "OTB") adds [Mode "OTB"] followed by a newline.
                otherTags += "[" + name + " \"" + value + "\"]\n";
        }
    }
}
