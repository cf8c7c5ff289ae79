/*
 * Pairs a publish path with its parsed descriptor, so that the entries can be sorted by priority
 * and then published.
 */
package electric.application.web.services;

import electric.service.descriptor.ServiceDescriptor;

class ServiceEntry {
	String publishPath;
	ServiceDescriptor descriptor;

	ServiceEntry( String publishPath, ServiceDescriptor descriptor ) {
		this.publishPath = publishPath;
		this.descriptor = descriptor;
	}
}
