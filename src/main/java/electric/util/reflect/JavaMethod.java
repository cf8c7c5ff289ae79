/*
 * Plain holder for a method's signature as strings; all fields are public and mutable, and the
 * constructor stores the arrays and the comment it is given without copying them.
 */
package electric.util.reflect;

/**
 * A method signature as read from a class file: names of the parameter, return and exception
 * types, the parameter names and the comment.
 */
public final class JavaMethod
{
  public String name;
  public String[] parameterTypes;
  public String[] parameterNames;
  public String returnType;
  public String[] exceptions;
  public JavaComment comment;

  public JavaMethod( String name, String[] parameterTypes, String[] parameterNames, String returnType, String[] exceptions, JavaComment comment )
    {
    this.name = name;
    this.parameterTypes = parameterTypes;
    this.parameterNames = parameterNames;
    this.returnType = returnType;
    this.exceptions = exceptions;
    this.comment = comment;
    }
}
