// Stand-in for Brigadier's ParseResults, which no registry here serves: the typed command (without its slash) and its source.
package com.mojang.brigadier;

public class ParseResults<S> {
    private final Reader reader;
    private final Context<S> context;

    /**
     * Unlike Brigadier, this is built straight from text and source, with no parsing.
     */
    public ParseResults(String command, S source) {
        this.reader = new Reader(command);
        this.context = new Context<>(source);
    }

    public Reader getReader() {
        return reader;
    }

    public Context<S> getContext() {
        return context;
    }

    public static class Reader {
        private final String string;

        Reader(String string) {
            this.string = string;
        }

        public String getString() {
            return string;
        }
    }

    public static class Context<S> {
        private final S source;

        Context(S source) {
            this.source = source;
        }

        public S getSource() {
            return source;
        }
    }
}
