/*
 * Gives the single-coupon reply its own top-level type, which a parser can build through the
 * public no-argument constructor.
 */
package com.zenmemex.travel.android.vo;

/**
 * A member coupon (emall.coupon.get): the same fields as a coupon of the coupon lists. Coupon is
 * an inner class of CouponInfoListVo, so an empty list object encloses it.
 */
public class CouponDetail extends CouponInfoListVo.Coupon {

    private static final long serialVersionUID = 1L;

    public CouponDetail() {
        // Every construction, including one made by a reflective parser, allocates one extra
        // CouponInfoListVo just to serve as the enclosing instance, and the new object keeps a
        // reference to it.
        new CouponInfoListVo().super();
    }
}
