/*
 * Keeps a node's place in its parent's doubly linked child list: the parent holds first and last,
 * and each child holds previous and next. The insertion methods first detach the node being moved,
 * so a node sits in at most one list. They then splice it in beside this node and update the
 * parent's ends when it lands at either end.
 */
package electric.xml;

/**
 * A node that sits in the child list of a parent, linked to its siblings.
 */
public abstract class Child extends Node
{
    protected Child previous;
    protected Child next;

    protected Child()
    {
    }

    /**
     * Appends the new node to parent.
     */
    protected Child( Parent parent )
    {
        if( parent != null )
            parent.addChild( this );
    }

    public org.w3c.dom.Node getPreviousSibling()
    {
        return previous;
    }

    public org.w3c.dom.Node getNextSibling()
    {
        return next;
    }

    /**
     * Detaches this node from its parent; returns this.
     */
    public Child remove()
    {
        if( parent != null )
        {
            if( previous == null )
                parent.first = next;
            else
                previous.next = next;

            if( next == null )
                parent.last = previous;
            else
                next.previous = previous;
        }

        parent = null;
        previous = null;
        next = null;

        return this;
    }

    /**
     * Puts child in the place of this node, which is detached.
     */
    public void replaceWith( Child child )
    {
        // Inserting before removing matters: remove clears this node's parent, so the reverse
        // order would leave child with no parent.
        setNextSiblingChild( child );
        remove();
    }

    /**
     * Inserts child right after this node.
     */
    public void setNextSiblingChild( Child child )
    {
        // Removing first also refreshes this node's next when child was already its next sibling,
        // so the links read below are current.
        child.remove();
        child.parent = parent;
        child.previous = this;
        child.next = next;

        if( next == null )
        {
            if( parent != null )
                parent.last = child;
        }
        else
        {
            next.previous = child;
        }

        next = child;
    }

    /**
     * Inserts child right before this node.
     */
    public void setPreviousSiblingChild( Child child )
    {
        child.remove();
        child.parent = parent;
        child.next = this;
        child.previous = previous;

        if( previous == null )
        {
            if( parent != null )
                parent.first = child;
        }
        else
        {
            previous.next = child;
        }

        previous = child;
    }
}
