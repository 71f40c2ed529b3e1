package com.elveza.emlive.sdk.channel.model;

/**
 * A recorded broadcast of an anchor: a channel that plays back.
 */
public class RecordEntity extends Channel {
}
