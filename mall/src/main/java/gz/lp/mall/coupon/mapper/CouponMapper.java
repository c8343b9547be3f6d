/*
 * Coupon table mapper: join-capable CRUD from MPJBaseMapper, plus a lookup by id whose FOR UPDATE
 * holds a row lock until the transaction ends.
 */
package gz.lp.mall.coupon.mapper;

import com.github.yulichang.base.MPJBaseMapper;

import gz.lp.mall.coupon.domain.Coupon;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface CouponMapper extends MPJBaseMapper<Coupon>
{
    /**
     * 查询优惠券并加锁
     * @param id
     * @return
     */
    @Select("SELECT * FROM coupon WHERE id = #{id} FOR UPDATE")
    Coupon selectByIdForUpdate(Long id);
}
