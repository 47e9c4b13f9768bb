// Stand-in for Necesse's AutoComplete, which can't be had here: one completion of a typed command.
package necesse.engine.commands;

public class AutoComplete {
}
