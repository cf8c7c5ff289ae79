/*
 * Holds comment text; the no-argument constructor leaves it null, and nothing changes it
 * afterwards.
 */
package electric.util.reflect;

/**
 * The text of a javadoc comment, without the comment marks.
 */
public final class JavaComment
{
  private String text;

  public JavaComment()
    {
    }

  public JavaComment( String text )
    {
    this.text = text;
    }

  public String getText()
    {
    return text;
    }
}
