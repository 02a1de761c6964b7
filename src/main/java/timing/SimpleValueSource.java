/*
 * Returns the int given at construction, which nothing changes afterward.
 */
package timing;

public class SimpleValueSource implements ValueSource
{
	private int value = 0;

	public SimpleValueSource(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}
}
