package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * Parameters of a REST request. The requests made here take none.
 */
public class Request {
}
