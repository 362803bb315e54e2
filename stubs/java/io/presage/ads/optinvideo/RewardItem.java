/*
 * Stand-in for the Presage ad SDK's reward of an opt-in video (an ad service that is not part of
 * this project): the app only logs it.
 */
package io.presage.ads.optinvideo;

public class RewardItem {
}
