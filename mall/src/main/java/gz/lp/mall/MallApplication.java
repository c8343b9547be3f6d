/*
 * Starts the mall service: Spring scans every gz.lp package, Feign clients come from
 * gz.lp.system.api, and MyBatis mappers from any mapper package under gz.lp.mall. One bean adds
 * paging to MyBatis-Plus.
 */
package gz.lp.mall;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Bean;

/**
 * 商城服务启动类
 */
@SpringBootApplication(scanBasePackages = "gz.lp")
@EnableFeignClients(basePackages = "gz.lp.system.api")
@MapperScan("gz.lp.mall.**.mapper")
public class MallApplication {

    public static void main(String[] args) {
        SpringApplication.run(MallApplication.class, args);
    }

    /**
     * 分页插件
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Paged MyBatis-Plus queries get their limit clause from this interceptor, which writes it
        // in the MariaDB dialect.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }
}
