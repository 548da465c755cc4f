package app.common;

/**
 * The request that options came with; handed in by the caller.
 */
public class RequestInfo
{
}
