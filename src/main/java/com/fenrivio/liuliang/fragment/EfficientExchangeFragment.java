package com.fenrivio.liuliang.fragment;

/**
 * 兑换流量的第一个标签：用余额兑换流量，即手机充值界面本身
 */
public class EfficientExchangeFragment extends RechargeFragment {
}
