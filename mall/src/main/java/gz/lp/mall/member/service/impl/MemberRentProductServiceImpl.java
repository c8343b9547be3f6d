/*
 * Keeps one rental row per member, product, spec and store, filled from order lines, and answers
 * whether a member is renting now or holds unreturned items. Automatic runs via pushNotOneDayData
 * and manual runs via manuallyPushData both go through pushData. pushData pushes each eligible
 * item through PackageUtil, writes a status back per rental, and saves a PushStatistics row when
 * pushes fail.
 */
package gz.lp.mall.member.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import gz.lp.common.core.api.R;
import gz.lp.common.core.utils.DateUtils;
import gz.lp.common.core.utils.JsonUtils;
import gz.lp.common.core.utils.PackageUtil;
import gz.lp.common.security.utils.SecurityUtils;
import gz.lp.mall.member.entity.MemberRentProduct;
import gz.lp.mall.member.entity.PushStatistics;
import gz.lp.mall.member.mapper.MemberRentProductMapper;
import gz.lp.mall.member.service.MemberRentProductService;
import gz.lp.mall.member.service.PushStatisticsService;
import gz.lp.mall.member.vo.TodayPushDataVo;
import gz.lp.mall.order.entity.StoreOrderInfo;
import gz.lp.system.api.domain.param.TypeParam;
import gz.lp.system.api.domain.vo.MyPackageRespVo;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class MemberRentProductServiceImpl extends ServiceImpl<MemberRentProductMapper, MemberRentProduct> implements MemberRentProductService {

    @Autowired
    private MemberRentProductMapper memberRentProductMapper;
    @Autowired
    private PushStatisticsService pushStatisticsService;

    /**
     * Reuses the row matching the order's product, spec, store and member, or builds one with
     * createTime. The order id, order number and rent window are then overwritten, so renewing the
     * same item keeps one row holding the latest order. A null order returns false without
     * writing.
     */
    @Override
    public boolean dealRentProduct(StoreOrderInfo storeOrderInfo) {
        if (storeOrderInfo != null) {
            MemberRentProduct memberRentProduct = getByStoreOrderInfo(storeOrderInfo);
            if (memberRentProduct == null) {
                memberRentProduct = MemberRentProduct.builder().
                        memberId(storeOrderInfo.getMemberId()).
                        productId(storeOrderInfo.getProductId()).
                        specId(storeOrderInfo.getAttrValueId())
                        .storeId(storeOrderInfo.getStoreId())
                        .createTime(new Date())
                        .build();
            }
            memberRentProduct.setOrderInfoId(storeOrderInfo.getId());
            memberRentProduct.setOrderNo(storeOrderInfo.getOrderNo());
            memberRentProduct.setStartTime(storeOrderInfo.getRentStartTime());
            memberRentProduct.setEndTime(storeOrderInfo.getRentEndTime());
            return saveOrUpdate(memberRentProduct);
        }
        return false;
    }

    /**
     * True when a rental of the product has a window containing now, with both bounds inclusive:
     * with an end of 18:00, a check at 18:00 is true and one at 18:01 is false.
     */
    @Override
    public boolean hasRentProduct(Integer memberId, Integer productId) {
        LambdaQueryWrapper<MemberRentProduct> queryWrapper = new LambdaQueryWrapper<>(MemberRentProduct.class)
                .eq(MemberRentProduct::getProductId, productId)
                .eq(MemberRentProduct::getMemberId, memberId)
                .ge(MemberRentProduct::getEndTime, DateUtils.getTime())
                .le(MemberRentProduct::getStartTime, DateUtils.getTime());
        return getOne(queryWrapper) != null;
    }

    /**
     * Left-joins the login member's rentals to their order lines for the spec value. A typeId
     * other than 1 or 2 adds no time filter, so the highest-id rental in any state comes back, and
     * null means no match.
     */
    @Override
    public MyPackageRespVo getMyPackage(TypeParam vo) {
        MPJLambdaWrapper<MemberRentProduct> query = new MPJLambdaWrapper<MemberRentProduct>(MemberRentProduct.class)
                .select(MemberRentProduct::getBackTime)
                .select(MemberRentProduct::getSpecId)
                .select(MemberRentProduct::getStoreId)
                .select(MemberRentProduct::getStartTime)
                .select(MemberRentProduct::getEndTime)
                .selectAs(StoreOrderInfo::getSpecValue,MyPackageRespVo::getSpecVal)
                .leftJoin(StoreOrderInfo.class,StoreOrderInfo::getId,MemberRentProduct::getOrderInfoId)
                .eq(MemberRentProduct::getMemberId, SecurityUtils.getLoginUser().getMember().getId());
        // 1: 使用中
        if(vo.getTypeId()==1){
            query.le(MemberRentProduct::getStartTime,DateUtils.getTime())
                    .ge(MemberRentProduct::getEndTime,DateUtils.getTime());
        }
        // 2: 已到期未归还
        if(vo.getTypeId()==2){
            query.lt(MemberRentProduct::getEndTime,DateUtils.getTime())
                    .isNull(MemberRentProduct::getBackTime);
        }

        // The newest matching rental, since a member may have several.
        return memberRentProductMapper.selectJoinOne(MyPackageRespVo.class,query.orderByDesc(MemberRentProduct::getId).last("limit 1"));
    }

    /**
     * Counts every rental without a backTime, expired or not, so a rental still in use also makes
     * this true.
     */
    @Override
    public boolean checkRentProductNoBack(Integer memberId) {
        LambdaQueryWrapper<MemberRentProduct> queryWrapper = new LambdaQueryWrapper<>(MemberRentProduct.class)
                .eq(MemberRentProduct::getMemberId, memberId)
                .isNull(MemberRentProduct::getBackTime);

        return memberRentProductMapper.selectCount(queryWrapper) > 0;
    }

    /**
     * The four columns are the key that keeps one row per member, product, spec and store;
     * attrValueId is stored as specId.
     */
    private MemberRentProduct getByStoreOrderInfo(StoreOrderInfo storeOrderInfo) {
        LambdaQueryWrapper<MemberRentProduct> queryWrapper = new LambdaQueryWrapper<>(MemberRentProduct.class)
                .eq(MemberRentProduct::getProductId, storeOrderInfo.getProductId())
                .eq(MemberRentProduct::getSpecId, storeOrderInfo.getAttrValueId())
                .eq(MemberRentProduct::getStoreId, storeOrderInfo.getStoreId())
                .eq(MemberRentProduct::getMemberId, storeOrderInfo.getMemberId());
        return memberRentProductMapper.selectOne(queryWrapper);
    }

    /**
     * Returns before pushing when getTodayPushData yields null or nothing, so such a run writes no
     * status or statistics.
     */
    @Override
    public void pushNotOneDayData() {
        List<TodayPushDataVo> todayPushData = baseMapper.getTodayPushData();
        if (todayPushData == null || todayPushData.isEmpty()) {
            return;
        }
        pushData(todayPushData);
    }

    /**
     * Wraps pushData's summary string in R.success; List.of throws NullPointerException if ids or
     * any element is null.
     */
    @Override
    public R manuallyPushData(Integer[] ids) {
        List<TodayPushDataVo> todayPushDataVos = memberRentProductMapper.getManuallyPushData(List.of(ids));
       return R.success(pushData(todayPushDataVos));
    }

    /**
     * Items rejected by PackageUtil.hasPackage are dropped first and get no status. The rest are
     * pushed one by one, with an exception counting as a failure so the loop goes on.
     */
    public String pushData(List<TodayPushDataVo> todayPushData) {
        // 统计信息
        List<TodayPushDataVo> failedPushData = new CopyOnWriteArrayList<>();
        List<Integer> successPushData = new CopyOnWriteArrayList<>();
        todayPushData = todayPushData.stream().filter(
                item -> PackageUtil.hasPackage(item.getName(), item.getPeriodicityDay())
        ).collect(Collectors.toList());
        // Example: 5 candidates, 4 eligible, 3 pushed and 1 failed. The 3 ids get status 2, the 1
        // gets status 3, and statistics record total 4, success 3, fail 1.
        todayPushData.forEach(item -> {
            try {
                if (PackageUtil.pushPackage(item.getPhone(), item.getName())) {
                    successPushData.add(item.getMrpId());
                } else {
                    failedPushData.add(item);
                }
            } catch (Exception e) {
                failedPushData.add(item);
            }
        });
        if (successPushData.size() > 0) {
            // 推送成功
            baseMapper.editPushData(successPushData, 2);
        }
        int validCount = successPushData.size();
        // Statistics are saved only here, so a run in which all pushes succeed saves no
        // PushStatistics row.
        if (failedPushData.size() > 0) {
            // 推送失败
            List<Integer> failedPushDataIds = failedPushData.stream()
                    .map(TodayPushDataVo::getMrpId)
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());
            baseMapper.editPushData(failedPushDataIds, 3);
            // 保存统计信息
            PushStatistics pushStatistics = PushStatistics.builder()
                    .totalNum(todayPushData.size())
                    .successNum(validCount)
                    .failNum(failedPushData.size())
                    .pushType(2)
                    .pushTime(DateUtils.getNowDate())
                    .failData(JsonUtils.listToJson(failedPushData))
                    .build();
            pushStatisticsService.saveData(pushStatistics);
        }
        return String.format("推送完成 - 总数据量: %d, 推送成功: %d, 推送失败: %d%n,失败数据:%s", todayPushData.size(), validCount, failedPushData.size(), failedPushData);
    }
}
