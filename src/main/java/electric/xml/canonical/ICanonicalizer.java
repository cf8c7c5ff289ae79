/*
 * Contract for canonical serializers, in two forms: one returns the canonical bytes and the other
 * streams them to an output stream.
 */
package electric.xml.canonical;

import electric.xml.Node;
import electric.xml.xpath.NodeSet;

import java.io.OutputStream;

/**
 * Writes the nodes of nodeset that lie in the tree of node in a canonical form.
 */
public interface ICanonicalizer
{
  byte[] canonicalize( NodeSet nodeset, Node node ) throws CanonicalizationException;

  void canonicalize( NodeSet nodeset, Node node, OutputStream os ) throws CanonicalizationException;
}
