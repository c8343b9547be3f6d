package gz.lp.mall.cart.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.mall.cart.entity.ShoppingCart;
import gz.lp.system.api.domain.param.AddShoppingCartParams;
import gz.lp.system.api.domain.param.GetCartParam;
import gz.lp.system.api.domain.param.IdsParams;
import gz.lp.system.api.domain.vo.CartItemVo;

import java.util.List;

/**
 * Every operation acts on the logged-in member. deleteCartItem only sets isDel to 1, while
 * clearCart and deleteCartByIds go through the mapper's delete. getByIdAndMid returns null for
 * rows marked deleted.
 */
public interface ShoppingCartService extends IService<ShoppingCart> {

    /**
     * 添加到购物车
     *
     * @param addCar
     * @return
     */
    boolean addToCart(AddShoppingCartParams addCar);

    /**
     * 编辑购物车
     *
     * @param editCarVo
     * @return
     */
    boolean updateCartItem(AddShoppingCartParams editCarVo);


    /**
     * 删除购物车
     *
     * @param params
     * @return
     */
    boolean deleteCartItem(IdsParams params);


    /**
     * 清空购物车
     * @return
     */
    boolean clearCart();

    /**
     * 获取购物车信息
     * @param shoppingCartId
     * @param mid
     * @return
     */
    ShoppingCart getByIdAndMid(Integer shoppingCartId, Integer mid);

    /**
     * 删除购物车信息
     * @param cartIdList
     * @return
     */
    boolean deleteCartByIds(List<Integer> cartIdList);

    /**
     * 获取购物车列表
     * @param param 查询参数
     * @return 购物车列表
     */
    IPage<CartItemVo> getCartList(GetCartParam param);
}
