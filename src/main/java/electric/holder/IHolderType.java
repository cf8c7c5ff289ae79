/*
 * Describes one style of holder classes for out and in/out parameters: which classes count as
 * holders, where a holder keeps its value, and the class names and source code to generate for a
 * type.
 */
package electric.holder;

import java.lang.reflect.Field;

/**
 * A style of holder classes for out and in/out parameters: how they are recognised, named and
 * written.
 */
public interface IHolderType
{
  boolean isHolder( Class javaClass );

  boolean isOut( Class javaClass );

  boolean isInOut( Class javaClass );

  /**
   * The field of the holder that holds the value.
   */
  Field getField( Class javaClass ) throws NoSuchFieldException;

  /**
   * The class name of the out holder for a Java type name such as "int[]", or null if the style
   * has no out holders.
   */
  String getOutHolderClassName( String type );

  /**
   * The in/out counterpart of getOutHolderClassName.
   */
  String getInOutHolderClassName( String type );

  /**
   * The source of the out holder class, or null if the style has no out holders.
   */
  String getOutHolderJava( String type );

  /**
   * The in/out counterpart of getOutHolderJava.
   */
  String getInOutHolderJava( String type );
}
