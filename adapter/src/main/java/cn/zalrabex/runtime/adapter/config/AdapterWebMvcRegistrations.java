/*
 * Gives Spring MVC a request-mapping handler whose runtime registerMapping and unregisterMapping
 * calls leave earlier mappings in place. Each path pattern is normalised by replacing every {...}
 * variable with {}, so /a/{id} and /a/{key} compare equal. The set of normalised paths is built
 * once, from the handler methods present when it is first needed, and reused afterwards. Both
 * methods skip any mapping that shares a normalised path with that set.
 */
package cn.zalrabex.runtime.adapter.config;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.springframework.boot.autoconfigure.web.servlet.WebMvcRegistrations;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

@Component
public class AdapterWebMvcRegistrations implements WebMvcRegistrations {

    @Override
    public RequestMappingHandlerMapping getRequestMappingHandlerMapping() {
        return new CustomRequestMappingHandlerMapping();
    }

    @Configuration
    public class CustomRequestMappingHandlerMapping extends RequestMappingHandlerMapping {

        /**
         * Null until the first getBootPaths call and not rebuilt afterwards, so mappings added
         * later through registerMapping are never part of it.
         */
        private Set<String> bootPaths;

        /**
         * Matches one path variable such as {id}: a brace pair with no slash inside.
         */
        private Pattern pattern = Pattern.compile("\\{[^/]*\\}");

        /**
         * Lazily collects every pattern of the handler methods known at the first call, each
         * normalised to a {} template.
         */
        public Set<String> getBootPaths() {
            if (bootPaths == null) {
                bootPaths = new HashSet<>();
                for (RequestMappingInfo key : this.getHandlerMethods().keySet()) {
                    Set<String> patterns = key.getPatternsCondition().getPatterns();
                    for (String path : patterns) {
                        String template = pattern.matcher(path).replaceAll("{}");
                        bootPaths.add(template);
                    }
                }
            }
            return bootPaths;
        }

        /**
         * 从注册信息中移除请求映射
         *
         * @param mapping 请求映射信息 {@link RequestMappingInfo}
         */
        @Override
        public void unregisterMapping(RequestMappingInfo mapping) {
            // A failure reaches the caller, so a mapping that was not changed is not taken as changed.
            try {
                // Normalises this mapping's patterns the same way as getBootPaths so the two sets
                // can be compared.
                Set<String> paths = new HashSet<>();

                Set<String> patterns = mapping.getPatternsCondition().getPatterns();
                for (String path : patterns) {
                    String template = pattern.matcher(path).replaceAll("{}");
                    paths.add(template);
                }

                // 启动时已注册的路径不移除
                if (this.getBootPaths().stream().anyMatch(paths::contains)) {
                    // One shared template is enough to leave the whole mapping registered, even if
                    // its other patterns are new.
                    return;
                }
                super.unregisterMapping(mapping);

            } catch (Exception e) {
                throw e;
            }
        }

        /**
         * 注册请求映射
         *
         * @param mapping 请求映射信息 {@link RequestMappingInfo}
         * @param handler 处理器
         * @param method  映射方法
         */
        @Override
        public void registerMapping(RequestMappingInfo mapping, Object handler, Method method) {
            // A failure reaches the caller, so a mapping that was not changed is not taken as changed.
            try {
                Set<String> paths = new HashSet<>();
                Set<String> patterns = mapping.getPatternsCondition().getPatterns();
                for (String path : patterns) {
                    String template = pattern.matcher(path).replaceAll("{}");
                    paths.add(template);
                }

                // 启动时已注册的路径不重复注册
                if (this.getBootPaths().stream().anyMatch(paths::contains)) {
                    // As in unregisterMapping, a single matching template skips registration of
                    // every pattern in the mapping.
                    return;
                }
                super.registerMapping(mapping, handler, method);

            } catch (Exception e) {
                throw e;
            }
        }
    }
}
