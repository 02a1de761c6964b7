package timing;

/** Simple interface for returning an int value */
public interface ValueSource
{
	/** Retrieve an integer from this value source */
	public int getValue();
}
