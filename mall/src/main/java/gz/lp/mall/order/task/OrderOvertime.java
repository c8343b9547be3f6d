/*
 * Every 30 seconds, reads all unpaid order lines and, for each created more than 30 minutes ago,
 * asks WeChat Pay about its order number. A paid answer is handed to orderPaySuccess; any other
 * answer returns the line's pay quantity to its inventory row and marks the line cancelled with
 * isPay -1 and status 6. Only the cancelled lines are then saved, in one batch.
 */
package gz.lp.mall.order.task;

import gz.lp.common.core.api.R;
import gz.lp.common.pay.service.WxPayService;
import gz.lp.mall.inventory.entity.Inventory;
import gz.lp.mall.inventory.mapper.InventoryMapper;
import gz.lp.mall.order.entity.StoreOrderInfo;
import gz.lp.mall.order.mapper.StoreOrderInfoMapper;
import gz.lp.mall.order.mapper.StoreOrderMapper;
import gz.lp.mall.order.service.StoreOrderInfoService;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.transaction.annotation.Transactional;

@Configuration      //主要用于标记配置类，兼备Component的效果。
@EnableScheduling   // 开启定时任务
public class OrderOvertime {
    @Autowired
    private StoreOrderInfoMapper storeOrderInfoMapper;
    @Autowired
    private StoreOrderMapper storeOrderMapper;
    @Autowired
    private StoreOrderInfoService storeOrderInfoService;
    @Autowired
    private InventoryMapper inventoryMapper;
    @Autowired
    private WxPayService wxPayService;
    //添加定时任务
    // One transaction a run: the stock row locks hold until the end, and a run that fails part-way
    // restores no stock.
    @Scheduled(cron = "*/30 * * * * ?")
    @Transactional(rollbackFor = Exception.class)
    public void task() {
        // selectByMap turns each key into an equality test on that column, so the key is the
        // column name is_pay, not the property name.
        Map<String, Object> map = new HashMap<>(2);
        map.put("is_pay", 0);
        List<StoreOrderInfo> customerOrders = storeOrderInfoMapper.selectByMap(map);
        customerOrders.forEach(storeOrderInfo -> {
            // createTime is a java.util.Date, converted through the system zone to compare with
            // LocalDateTime.now(). Example: created at 10:00, a run at 10:31 finds 10:30 before
            // now and times the line out; a run at 10:29 skips it for a later run.
            LocalDateTime orderCreateTime = storeOrderInfo.getCreateTime().toInstant()
                    .atZone(ZoneId.systemDefault())
                    .toLocalDateTime();
            if (orderCreateTime.plusMinutes(30).isBefore(LocalDateTime.now())) { // 创建到现在是否已经到了30分钟了
                // 订单处于待支付，未支付，创建时间超过30分钟则订单超时
                R payOrderInfo = wxPayService.queryOrderByOutTradeNo(storeOrderInfo.getOrderNo());
                LinkedHashMap<String, Object> res = (LinkedHashMap<String, Object>) payOrderInfo.getData();
                // The code is tested before the map is read, and a paid result needs both a
                // non-empty map and msg equal to the paid text.
                if (payOrderInfo.getCode() == R.SUCCESS && !res.isEmpty() && "支付成功".equals(res.get("msg"))) {
                    // The in-memory line keeps isPay 0 here, so the final filter leaves it out and
                    // only orderPaySuccess writes its changes.
                    storeOrderInfoService.orderPaySuccess(storeOrderInfo.getOrderNo(), res);
                } else {
                    //还原库存
                    Inventory productInventory = inventoryMapper.selectForUpdate(storeOrderInfo.getInventoryId());
                    // With no inventory row the stock step is skipped, but the line is still
                    // cancelled.
                    if (productInventory != null) {
                        productInventory.setStock(productInventory.getStock() + storeOrderInfo.getPayNum());
                        inventoryMapper.updateById(productInventory);
                    }
                    // -1 is the mark the final filter selects on.
                    storeOrderInfo.setIsPay(-1);
                    storeOrderInfo.setStatus(6);
                }
            }
        });
        // Writes back only the orders cancelled above; a paid or younger one keeps its row as it is now.
        storeOrderInfoService.saveOrUpdateBatch(customerOrders.stream().filter(o -> o.getIsPay() == -1).toList());
    }
}
