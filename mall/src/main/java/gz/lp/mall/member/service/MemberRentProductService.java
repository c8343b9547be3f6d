/*
 * Declares rental operations: recording a rental from an order line, checking for active or
 * unreturned rentals, showing the member's current package, and pushing packages automatically or
 * by id.
 */
package gz.lp.mall.member.service;

import com.baomidou.mybatisplus.extension.service.IService;

import gz.lp.common.core.api.R;
import gz.lp.mall.member.entity.MemberRentProduct;
import gz.lp.mall.order.entity.StoreOrderInfo;
import gz.lp.system.api.domain.param.TypeParam;
import gz.lp.system.api.domain.vo.MyPackageRespVo;

public interface MemberRentProductService extends IService<MemberRentProduct> {
    boolean dealRentProduct(StoreOrderInfo storeOrderInfo);

    boolean hasRentProduct(Integer memberId, Integer productId);

    MyPackageRespVo getMyPackage(TypeParam vo);

    boolean checkRentProductNoBack(Integer memberId);

    void pushNotOneDayData();

    R manuallyPushData(Integer[] ids);
}
