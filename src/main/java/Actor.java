/**
 * Position and size on the map; y is the bottom edge.
 */
public class Actor
{
	int x;
	int y;
	int width;
	int height;
}
