/*
 * Exposes store management over HTTP under /store. Each handler takes a JSON body, or none, passes
 * it or one id from it to StoreService, and wraps the result in R.success. The user list is the
 * exception: it comes from RemoteUserService already as an R and is returned unchanged. Only the
 * three applet-facing handlers carry @InnerAuth. No state is kept between requests beyond the two
 * injected collaborators.
 */
package gz.lp.mall.store.controller;

import gz.lp.common.core.api.R;
import gz.lp.common.security.annotation.InnerAuth;
import gz.lp.mall.store.service.StoreService;
import gz.lp.system.api.RemoteUserService;
import gz.lp.system.api.domain.param.AddAndEditStoreParam;
import gz.lp.system.api.domain.param.DeleteStoreParam;
import gz.lp.system.api.domain.param.IdPrams;
import gz.lp.system.api.domain.param.QueryDetailParam;
import gz.lp.system.api.domain.param.QueryStoreParam;
import gz.lp.system.api.domain.param.QueryStoreParamForApplet;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @程序名称 StoreController
 * @功能 店铺
 */
@RestController
@RequestMapping("/store")
public class StoreController {

    @Autowired
    private StoreService storeService;
    @Autowired
    private RemoteUserService remoteUserService;
    /**
     * 查询店铺
     */
    @PostMapping("/queryStore")
    public R queryStore(@RequestBody QueryStoreParam queryStoreParam){
        return R.success(storeService.queryStore(queryStoreParam));
    }
    /**
     * 查询所有用户
     */
    @GetMapping("/queryUserList")
    public R queryUserList(){
        // The remote call already yields an R, so it is returned as-is rather than wrapped again;
        // "inner" is passed as a fixed argument on every call.
        return remoteUserService.queryUserList("inner");
    }
    /**
     * 获取店铺名称和id
     */
    @PostMapping("/getStoreNameList")
    public R getStoreNameList(){
        // This endpoint takes no request body.
        return R.success(storeService.queryStoreNameAndId());
    }
    /***
     * 添加店铺
     * */
    @PostMapping("/addStore")
    public R addStore(@RequestBody AddAndEditStoreParam addAndEditStoreParam){
        // Adding and editing share AddAndEditStoreParam; only the service method called,
        // insertStore here and editStore in updateStore, separates the two cases.
        return R.success(storeService.insertStore(addAndEditStoreParam));
    }

    /***
     * 删除店铺
     * */
    @PostMapping("/deleteStore")
    public R deleteStore(@RequestBody DeleteStoreParam deleteStoreParam){
        return R.success(storeService.deleteStore(deleteStoreParam));
    }
    /***
     * 查询店铺详情
     * */
    @PostMapping("/queryDetails")
    public R queryDetails(@RequestBody QueryDetailParam queryDetailParam){
        // Only the id is read from the parameter object; any other fields it holds are not used by
        // this handler.
        return R.success(storeService.queryDetails(queryDetailParam.getId()));
    }
    /***
     *编辑店铺
     * */
    @PostMapping("/updateStore")
    public R updateStore(@RequestBody AddAndEditStoreParam addAndEditStoreParam){
        return R.success(storeService.editStore(addAndEditStoreParam));
    }
    /***
     * 查询小程序店铺
     * */
    @InnerAuth
    @PostMapping("/queryStoreForApplet")
    public R queryStoreForApplet(@RequestBody QueryStoreParamForApplet queryStoreParamForApplet){
        return R.success(storeService.queryStoreForApplet(queryStoreParamForApplet));
    }
    /***
     * 根据商店id查询商品信息
     * */
    @InnerAuth
    @PostMapping ("/queryStoreGoodsForApplet")
    public R queryStoreGoodsForApplet(@RequestBody IdPrams idPrams){
        // The single id from IdPrams is handed to getGoodsForStore, the same way
        // checkStoresByProducts passes its id on.
        return R.success(storeService.getGoodsForStore(idPrams.getId()));
    }
    /***
     * 判断商品是否在门店销售
     * */
    @InnerAuth
    @PostMapping ("/checkStoresByProducts")
    public R checkStoresByProducts(@RequestBody IdPrams idPrams){
        // The service method name starts with a capital letter as declared, so calls must keep
        // that spelling.
        return R.success(storeService.CheckStoresByProducts(idPrams.getId()));
    }
}
