// Stand-in for the HttpDNS SDK's second provider (httpdns.sdk.fetch.core.QcDnsFetcher): resolves as
// DnsFetcher does.
package httpdns.sdk.fetch.core;

public class QcDnsFetcher extends DnsFetcher {
}
