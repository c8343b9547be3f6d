/*
 * MyBatis-Plus mapper for cart rows with join-query support, plus a paged cart listing.
 */
package gz.lp.mall.cart.mapper;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.github.yulichang.base.MPJBaseMapper;

import gz.lp.mall.cart.entity.ShoppingCart;
import gz.lp.system.api.domain.vo.CartItemVo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ShoppingCartMapper extends MPJBaseMapper<ShoppingCart> {

    /**
     * Fills the given page with one member's cart items, narrowed by keyWord.
     */
    IPage<CartItemVo> getCartList(Page<CartItemVo> page, @Param("memberId") Integer memberId, @Param("keyWord") String keyWord);

}
