/*
 * Cart operations for the member taken from the current login. Adding and editing resolve a SKU
 * from the product id and the submitted SKU value ids, then merge into an existing non-deleted row
 * with the same member, product and SKU instead of creating a duplicate. Single-item deletion
 * flags rows as deleted, while clearing and batch deletion go through the mapper's remove calls.
 * Write methods roll back on any exception, so a missing SKU thrown mid-way leaves no partial
 * change.
 */
package gz.lp.mall.cart.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.common.core.exception.ServiceException;
import gz.lp.common.core.utils.DateUtils;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.mall.cart.entity.ShoppingCart;
import gz.lp.mall.cart.mapper.ShoppingCartMapper;
import gz.lp.mall.cart.service.ShoppingCartService;
import gz.lp.mall.product.entity.GoodsSku;
import gz.lp.mall.product.mapper.GoodsSkuMapper;
import gz.lp.system.api.domain.param.AddShoppingCartParams;
import gz.lp.system.api.domain.param.GetCartParam;
import gz.lp.system.api.domain.param.IdsParams;
import gz.lp.system.api.domain.vo.CartItemVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ShoppingCartServiceImpl extends ServiceImpl<ShoppingCartMapper, ShoppingCart> implements ShoppingCartService {

    @Autowired
    private ShoppingCartMapper shoppingCartMapper;

    @Autowired
    private GoodsSkuMapper goodsSkuMapper;

    /**
     * Example: the member already has 2 of a product in that SKU and adds 3, so the existing row
     * becomes 5 and the newly built object is discarded.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean addToCart(AddShoppingCartParams addCar) {
        ShoppingCart shoppingCart = new ShoppingCart();
        shoppingCart.setCreateTime(DateUtils.formatDate(DateUtils.getTime()));
        shoppingCart.setMemberId(SecurityUtils.getLoginUser().getMember().getId());
        shoppingCart.setProductId(addCar.getProductId());
        shoppingCart.setQuantity(addCar.getQuantity());
        shoppingCart.setStoreId(addCar.getStoreId());
        // 查询规格id
        GoodsSku goodsSku = goodsSkuMapper.selectOne(new LambdaQueryWrapper<GoodsSku>(GoodsSku.class)
                .eq(GoodsSku::getSkuValueIds, addCar.getSkuValues())
                .eq(GoodsSku::getGoodsId, addCar.getProductId()).last(" limit 1"));
        // An unmatched SKU value combination aborts the add with a ServiceException, which also
        // rolls back the transaction.
        if (goodsSku == null) {
            throw new ServiceException("商品规格不存在");
        }
        shoppingCart.setSpecId(goodsSku.getId());
        shoppingCart.setIsDel(0);
        shoppingCart.setSkuValues(addCar.getSkuValues());

        // 查询是否已存在
        LambdaQueryWrapper<ShoppingCart> wrapper = new LambdaQueryWrapper<>(ShoppingCart.class)
                .eq(ShoppingCart::getMemberId, SecurityUtils.getLoginUser().getMember().getId())
                .eq(ShoppingCart::getProductId, addCar.getProductId())
                .eq(ShoppingCart::getSpecId, goodsSku.getId())
                .eq(ShoppingCart::getIsDel, 0)
                .last("limit 1");
        // The match ignores storeId and the skuValues text; "limit 1" keeps selectOne from failing
        // if duplicates already exist.
        ShoppingCart existingCart = shoppingCartMapper.selectOne(wrapper);
        if (existingCart != null) {
            existingCart.setQuantity(existingCart.getQuantity() + addCar.getQuantity());
            return shoppingCartMapper.updateById(existingCart) > 0;
        }
        return shoppingCartMapper.insert(shoppingCart) > 0;
    }

    /**
     * Quantity is replaced, not added, unless a SKU change merges this row into another one.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateCartItem(AddShoppingCartParams editCarVo) {
        // 查询购物车
        ShoppingCart shoppingCart = getByIdAndMid(editCarVo.getCartId(), SecurityUtils.getLoginUser().getMember().getId());
        // getByIdAndMid returns null for another member's row or a deleted row, so both are
        // reported as not found.
        if (shoppingCart == null) {
            throw new ServiceException("购物车信息不存在");
        }
        shoppingCart.setQuantity(editCarVo.getQuantity());
        // sku不同
        if (ObjectUtil.notEqual(shoppingCart.getSkuValues(), editCarVo.getSkuValues())) {
            // 查询sku
            GoodsSku goodsSku = goodsSkuMapper.selectOne(new LambdaQueryWrapper<GoodsSku>(GoodsSku.class)
                    .eq(GoodsSku::getSkuValueIds, editCarVo.getSkuValues())
                    .eq(GoodsSku::getGoodsId, shoppingCart.getProductId()).last(" limit 1"));
            if (goodsSku == null) {
                throw new ServiceException("商品规格不存在");
            }

            // 查询是否存在
            LambdaQueryWrapper<ShoppingCart> wrapper = new LambdaQueryWrapper<>(ShoppingCart.class)
                    .eq(ShoppingCart::getMemberId, SecurityUtils.getLoginUser().getMember().getId())
                    .eq(ShoppingCart::getProductId, shoppingCart.getProductId())
                    .eq(ShoppingCart::getSpecId, goodsSku.getId())
                    .eq(ShoppingCart::getIsDel, 0)
                    .last("limit 1");
            // Merge example: this row is edited to quantity 4 with SKU B while another row already
            // holds 2 of SKU B; this row is removed and the other becomes 6.
            ShoppingCart existingCart = shoppingCartMapper.selectOne(wrapper);
            if (existingCart != null) {
                // 删除当前项，数量合并到已存在的购物车项
                shoppingCartMapper.deleteById(shoppingCart.getId());
                existingCart.setQuantity(existingCart.getQuantity() + editCarVo.getQuantity());
                return shoppingCartMapper.updateById(existingCart) > 0;
            }
            // With no clash the same row takes the new SKU id and value string before the single
            // update below.
            shoppingCart.setSpecId(goodsSku.getId());
            shoppingCart.setSkuValues(editCarVo.getSkuValues());
        }
        return shoppingCartMapper.updateById(shoppingCart) > 0;
    }

    /**
     * Soft-deletes by setting isDel to 1; the member filter leaves ids belonging to others
     * untouched, and false comes back when no row matched.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteCartItem(IdsParams params) {
        LambdaUpdateWrapper<ShoppingCart> wrapper = new LambdaUpdateWrapper<>(ShoppingCart.class)
                .set(ShoppingCart::getIsDel, 1)
                .in(ShoppingCart::getId, params.getIds())
                .eq(ShoppingCart::getMemberId, SecurityUtils.getLoginUser().getMember().getId());
        return shoppingCartMapper.update(null, wrapper) > 0;
    }

    /**
     * Unlike deleteCartItem this calls remove, matching every row of the member including ones
     * already flagged as deleted; false when the cart had no rows.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean clearCart() {
        // 清空
        LambdaQueryWrapper<ShoppingCart> wrapper = new LambdaQueryWrapper<>(ShoppingCart.class);
        wrapper.eq(ShoppingCart::getMemberId, SecurityUtils.getLoginUser().getMember().getId());
        return this.remove(wrapper);
    }

    /**
     * Matches id, member and isDel 0 together, returning null if any condition fails.
     */
    @Override
    public ShoppingCart getByIdAndMid(Integer shoppingCartId, Integer mid) {
        LambdaQueryWrapper<ShoppingCart> wrapper = new LambdaQueryWrapper<>(ShoppingCart.class);
        wrapper.eq(ShoppingCart::getId, shoppingCartId);
        wrapper.eq(ShoppingCart::getMemberId, mid);
        wrapper.eq(ShoppingCart::getIsDel, 0);
        return shoppingCartMapper.selectOne(wrapper);
    }

    @Override
    public boolean deleteCartByIds(List<Integer> cartIdList) {
        // Filters by id alone, with no member or isDel condition, so callers pass ids they have
        // already checked; false when none were removed.
        return shoppingCartMapper.deleteBatchIds(cartIdList) > 0;
    }

    @Override
    public IPage<CartItemVo> getCartList(GetCartParam param) {
        // The member id always comes from the login, overwriting whatever the request carried.
        param.setMemberId(SecurityUtils.getLoginUser().getMember().getId());
        // pageNo and pageSize are unboxed here, so both must be present in the request.
        Page<CartItemVo> page = new Page<>(param.getPageNo().intValue(), param.getPageSize().intValue());
        return shoppingCartMapper.getCartList(page, param.getMemberId(), param.getKeyWord());
    }

}
