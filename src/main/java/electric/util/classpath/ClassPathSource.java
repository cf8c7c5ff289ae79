/*
 * Keeps a class path array in step with the archives that the listener methods report as added or
 * removed. Added files go in by absolute path unless they lie under an ignored directory or are
 * already listed. Removed files are taken out by absolute path. Every mutator is synchronized.
 */
package electric.util.classpath;

import electric.util.array.ArrayUtil;

import java.io.File;

/**
 * A class path kept up to date by class path events: an added archive joins it and a removed one
 * leaves it. Files under a path of the ignore list, such as the class files of a directory that
 * is already on the class path, leave it unchanged.
 */
public final class ClassPathSource implements IClassPathSource, IClassPathEventListener
{
  private String[] classPath = new String[ 0 ];
  /**
   * Absolute paths of directories whose files are not added.
   */
  private String[] ignoreList = new String[ 0 ];

  public String[] getClassPath()
  {
    return classPath;
  }

  public synchronized void addToClassPath( String path )
  {
    classPath = (String[]) ArrayUtil.addElement( classPath, path );
  }

  public synchronized void addToIgnoreList( String path )
  {
    // Stored as an absolute path so that it compares with the absolute paths seen in classesAdded.
    ignoreList = (String[]) ArrayUtil.addElement( ignoreList, new File( path ).getAbsolutePath() );
  }

  public synchronized void classesAdded( File[] files )
  {
    for( int i = 0; i < files.length; i++ )
    {
      String path = files[ i ].getAbsolutePath();

      // The contains check keeps a file that is reported twice from being listed twice.
      if( !isIgnored( path ) && !ArrayUtil.contains( path, classPath ) )
        addToClassPath( path );
    }
  }

  public synchronized void classesRemoved( File[] files )
  {
    for( int i = 0; i < files.length; i++ )
      classPath = (String[]) ArrayUtil.removeElement( classPath, files[ i ].getAbsolutePath() );
  }

  /**
   * A modified file stays where it is on the class path.
   */
  public void classesModified( File[] files )
  {
  }

  private boolean isIgnored( String path )
  {
    for( int i = 0; i < ignoreList.length; i++ )
      if( path.startsWith( ignoreList[ i ] + File.separator ) )
        return true;

    return false;
  }
}
