// Stand-in for NeoForge's payload context: the connection a payload came in on (the mod reads none of it).
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
