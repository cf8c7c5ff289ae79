/*
 * Supplies the namespace and local name shared by messages, port types and services, plus their
 * qualified form; "urn:x" and "Calc" give "urn:x:Calc".
 */
package electric.wsdl;

import electric.util.named.IQNamed;

/**
 * A message, port type or service: named by a namespace and a local name.
 */
abstract class QNamed implements IQNamed
 {
	protected String namespace;
	protected String name;

	QNamed( String namespace, String name )
	 {
		this.namespace = namespace;
		this.name = name;
	 }

	public String toString()
	 {
		return getClass().getSimpleName() + "( " + namespace + ":" + name + " )";
	 }

	public String getNamespace()
	 {
		return namespace;
	 }

	public String getName()
	 {
		return name;
	 }

	public String getQName()
	 {
		return namespace.equals( "" ) ? name : namespace + ":" + name;
	 }
 }
