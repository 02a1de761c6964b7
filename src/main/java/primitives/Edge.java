/*
 * Has no fields or methods; Triangle keeps an array of it, set to null.
 */
package primitives;

public class Edge
{
}
