/*
 * Records push batches and retries their failed items. pushData loads the chosen records, merges
 * their JSON failData lists and drops items for which PackageUtil.hasPackage is false. It then
 * pushes each remaining item through PackageUtil.pushPackage. Still-failed items go into a new
 * retry record that the source records point to through reId, and the mrpIds of successful items
 * go to memberRentProductMapper. The query methods convert ISO time strings in the request before
 * paging.
 */
package gz.lp.mall.member.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import gz.lp.common.core.api.R;
import gz.lp.common.core.utils.DateUtils;
import gz.lp.common.core.utils.JsonUtils;
import gz.lp.common.core.utils.PackageUtil;
import gz.lp.mall.member.entity.PushStatistics;
import gz.lp.mall.member.mapper.MemberRentProductMapper;
import gz.lp.mall.member.mapper.PushStatisticsMapper;
import gz.lp.mall.member.service.PushStatisticsService;
import gz.lp.mall.member.vo.GetListPushStatisticsVo;
import gz.lp.mall.member.vo.GetManuallyPushDataVo;
import gz.lp.mall.member.vo.TodayPushDataVo;
import gz.lp.system.api.domain.QueryByIdsVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PushStatisticsServiceImpl extends ServiceImpl<PushStatisticsMapper, PushStatistics> implements PushStatisticsService {

    private static final Logger log = LoggerFactory.getLogger(PushStatisticsServiceImpl.class);

    @Autowired
    private MemberRentProductMapper memberRentProductMapper;
    /**
     * 记录推送数据
     */
    @Override
    public Integer saveData(PushStatistics pushStatistics) {
        // Returns the id filled in by the insert; pushData relies on it to link the source
        // records.
        baseMapper.insert(pushStatistics);
        return pushStatistics.getId();
    }

    /**
     * 获取推送记录
     */
    @Override
    public R getPushStatistics(GetListPushStatisticsVo vo) {
        // Both time filters are converted in place on the request object; a null value stays null.
        vo.setPushTime(vo.getPushTime() == null ? null : DateUtils.convertIsoToDateStr(vo.getPushTime()));
        vo.setRePushTime(vo.getRePushTime() == null ? null : DateUtils.convertIsoToDateStr(vo.getRePushTime()));
        IPage<PushStatistics> page  = new Page<>(vo.getPageNum(), vo.getPageSize());
        IPage<PushStatistics> resultPage = baseMapper.getPageList(page, vo) ;
        return R.success(resultPage) ;
    }


    /**
     * 对推送数据进行重新推送
     */
    @Override
    public R pushData(QueryByIdsVo vo) {
        // Ids with no stored record are simply absent from the result.
        List<PushStatistics> pushStatistics = baseMapper.selectBatchIds(Arrays.asList(vo.getIds()));

        if(pushStatistics != null && !pushStatistics.isEmpty()) {
            List<TodayPushDataVo> pushData = new CopyOnWriteArrayList<>() ;
            pushStatistics.forEach(ps -> {
                // Each record's failData JSON is parsed, and all items are merged into one list.
                List<TodayPushDataVo> pushDataVos = JsonUtils.jsonToList(ps.getFailData(), TodayPushDataVo.class);
                pushData.addAll(pushDataVos);
            });

            List<TodayPushDataVo> failedPushData = new CopyOnWriteArrayList<>() ;
            List<Integer> successPushData = new CopyOnWriteArrayList<>();

            // Items without a matching package are dropped entirely, so they count as neither
            // success nor failure and are left out of the total.
            pushData.removeIf(item -> !PackageUtil.hasPackage(item.getName(),item.getPeriodicityDay()));
            
            // 逐条重新推送
            pushData.forEach(item -> {
                try {
                    // A false result and an exception both put the item into failedPushData, so
                    // one bad item does not stop the rest.
                    if (PackageUtil.pushPackage(item.getPhone(), item.getName())){
                        successPushData.add(item.getMrpId());
                    }else {
                        failedPushData.add(item);
                    }
                } catch (Exception e) {
                    // 推送异常视为失败
                    failedPushData.add(item);
                }
            });

            // The success count reported and stored is the number of pushes that succeeded.
            int count = successPushData.size();

            // 输出结果统计
            String summary = String.format("推送完成 - 总数据量: %d, 推送成功: %d, 推送失败: %d%n, 失败数据: %s",
                    pushData.size(), count, failedPushData.size(),failedPushData.toString());
            // 统计本次推送记录 带入批次，插入一条补推记录
            if(failedPushData.size()>0){
                // Written only when something still fails; e.g. 10 items with 7 successes give
                // totalNum 10, successNum 7, failNum 3 and the three items as failData. When every
                // item succeeds, the source records keep their reId.
                PushStatistics retryRecord = PushStatistics.builder()
                        .totalNum(pushData.size())
                        .successNum(count)
                        .failNum(failedPushData.size())
                        .pushType(3)
                        .rePushTime(DateUtils.getNowDate())
                        .failData(JsonUtils.listToJson(failedPushData))
                        .build();
                // Must run before the batch edits below, because saving fills retryRecord's id, which
                // they reference as reId.
                this.saveData(retryRecord) ;
                // 更新原始批次 此次补推记录 id
                List<Integer> batchIds = pushStatistics.stream().map(PushStatistics::getId).filter(Objects::nonNull).collect(Collectors.toList());
                // Each edit entity carries only an id and the new reId.
                List<PushStatistics> batchEdit = new ArrayList<>();
                batchIds.forEach(id -> {
                    batchEdit.add(PushStatistics.builder()
                            .id(id)
                            .reId(retryRecord.getId()).build());
                });
                this.updateBatchById(batchEdit);
            }
            if (successPushData.size()>0){
                // Successful items are identified by their mrpId and passed with the fixed value
                // 2.
                memberRentProductMapper.editPushData(successPushData,2);
            }
            return R.success(summary);
        }
        // Reached when none of the given ids matched a stored record.
        return R.failed("没有查询到需要重新推送的数据，请刷新重试！");
    }

    /**
     * 获取手动处理的数据 - 分页
     */
    @Override
    public R getManuallyPushData(GetManuallyPushDataVo vo) {
        // Only startTime is converted before the query; the page comes from pageNum and pageSize.
        IPage<TodayPushDataVo> page  = new Page<>(vo.getPageNum(), vo.getPageSize());
        vo.setStartTime(vo.getStartTime() == null ? null : DateUtils.convertIsoToDateStr(vo.getStartTime()));
        return R.success(memberRentProductMapper.getPageManuallyPushData(page,vo));
    }
}
