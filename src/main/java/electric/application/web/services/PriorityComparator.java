/*
 * Orders ServiceEntry objects by ascending descriptor priority, so lower numbers sort first, and
 * equal priorities compare as 0. It compares the values directly instead of subtracting them, so
 * extreme priorities cannot overflow.
 */
package electric.application.web.services;

import electric.util.comparators.IComparator;

//-----------------------------------------------------------------------------
//  Helper Classes
//-----------------------------------------------------------------------------
class PriorityComparator implements IComparator {
	public int compare( Object object1, Object object2 ) {
		if ( ((ServiceEntry)object1).descriptor.priority < ((ServiceEntry)object2).descriptor.priority ) {
			return -1;
		}
		else if ( ((ServiceEntry)object1).descriptor.priority == ((ServiceEntry)object2).descriptor.priority ) {
			return 0;
		}
		return 1;
	}
}
