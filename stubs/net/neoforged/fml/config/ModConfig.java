// Stand-in for NeoForge's mod config: the kinds of config file.
package net.neoforged.fml.config;

public final class ModConfig {

    private ModConfig() {
    }

    public enum Type {
        /** Kept by each player's game. */
        CLIENT,
        /** Kept by the server. */
        SERVER
    }
}
