// Stand-in for Necesse's CommandLog, which can't be had here: the lines a command writes back to whoever ran it.
package necesse.engine.commands;

import java.util.ArrayList;
import java.util.List;

public class CommandLog {
    public final List<String> lines = new ArrayList<>();

    public void add(String line) {
        lines.add(line);
    }
}
