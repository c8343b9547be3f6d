/*
 * REST endpoints for the logged-in member's shopping cart; each forwards its input to
 * ShoppingCartService and, except the list, turns the service's boolean into a success or failure
 * reply with a fixed message.
 */
package gz.lp.mall.cart.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;

import gz.lp.common.core.api.R;
import gz.lp.mall.cart.service.ShoppingCartService;
import gz.lp.system.api.domain.param.AddShoppingCartParams;
import gz.lp.system.api.domain.param.GetCartParam;
import gz.lp.system.api.domain.param.IdsParams;
import gz.lp.system.api.domain.vo.CartItemVo;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 购物车业务控制器
 */
@RestController
@RequestMapping("/shoppingCart")
public class ShoppingCartController {

    @Autowired
    private ShoppingCartService shoppingCartService;

    /**
     * 获取购物车列表
     *
     * @return 购物车列表
     */
    @PostMapping("/list")
    public R<IPage<CartItemVo>> list(@RequestBody GetCartParam param) {
        // The service replaces any member id in the request with the logged-in member before
        // querying.
        return R.success(shoppingCartService.getCartList(param));
    }

    /**
     * 添加商品到购物车
     */
    @PostMapping("/add")
    public R addToCart(@RequestBody AddShoppingCartParams shoppingCart) {
        boolean result = shoppingCartService.addToCart(shoppingCart);
        // An unknown SKU surfaces as an exception from the service, not as this failure reply;
        // false only means no row was written.
        return result ? R.success("添加成功") : R.failed("添加失败");
    }

    /**
     * 更新购物车商品数量
     */
    @PostMapping("/update")
    public R updateCartItem(@RequestBody AddShoppingCartParams shoppingCart) {
        boolean result = shoppingCartService.updateCartItem(shoppingCart);
        return result ? R.success("更新成功") : R.failed("更新失败");
    }

    /**
     * 从购物车删除商品
     */
    @PostMapping("/delete")
    public R deleteCartItem(@RequestBody IdsParams params) {
        boolean result = shoppingCartService.deleteCartItem(params);
        return result ? R.success("删除成功") : R.failed("删除失败");
    }

    /**
     * 清空购物车
     */
    @PostMapping("/clear")
    public R clearCart() {
        // No body is read: the service clears the cart of whichever member is logged in.
        boolean result = shoppingCartService.clearCart();
        return result ? R.success("清空成功") : R.failed("清空失败");
    }

}
