package com.cn.belrovio.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class MathUtil {

    /**
     * At most 2 decimals, no trailing zeros: 35.0 gives "35", 37.5 gives "37.5".
     */
    public static String formatPrice(float price) {
        return formatPrice(String.valueOf(price));
    }

    public static String formatPrice(String price) {
        return new BigDecimal(price).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }
}
