/**
 * One textured quad of a TileMesh: its centre, half-size and texture bounds.
 */
public final class Tile {
	public int[] position = new int[3];
	public int size;
	public int u0, v0, u1, v1;
}
