// Stand-in for the Baichuan trade SDK's AlibcTradeResult (never produced: no purchase is reported).
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {
}
