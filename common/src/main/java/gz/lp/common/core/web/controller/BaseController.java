package gz.lp.common.core.web.controller;

/**
 * 控制器基类
 */
public abstract class BaseController {
}
