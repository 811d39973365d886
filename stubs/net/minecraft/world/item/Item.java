// Stand-in for Minecraft's item: a kind of thing, known by the identifier it is registered under.
package net.minecraft.world.item;

public class Item {
}
