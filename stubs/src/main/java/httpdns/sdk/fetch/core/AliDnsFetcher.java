// Stand-in for the HttpDNS SDK's first provider (httpdns.sdk.fetch.core.AliDnsFetcher): resolves as
// DnsFetcher does.
package httpdns.sdk.fetch.core;

public class AliDnsFetcher extends DnsFetcher {
}
