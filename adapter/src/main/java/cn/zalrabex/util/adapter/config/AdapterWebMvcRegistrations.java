/*
 * Replaces Spring MVC's request mapping handler mapping with one that keeps the mappings present
 * at startup from being changed at runtime. URL patterns are normalized by turning every {…}
 * template into {}, and registerMapping and unregisterMapping are skipped without error when any
 * normalized pattern of the mapping equals a normalized boot path. The boot path set is built
 * lazily on the first such check and then reused.
 */
package cn.zalrabex.util.adapter.config;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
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
        private Set<String> bootPaths;
        /**
         * Each template segment is replaced whole, so /users/{id} and /users/{userId} both become
         * /users/{} and count as the same path.
         */
        private Pattern pattern = Pattern.compile("\\{[^/]*\\}");//正则表达式，匹配 URL 中的模板

        /**
         * 获取开机初始化的 RequestMappingInfo
         */
        public Set<String> getBootPaths() {
            // The snapshot is taken once, from whatever mappings are registered at the first call;
            // mappings added later never enter it.
            if (bootPaths == null) {
                bootPaths = new HashSet<>();
                Iterator<RequestMappingInfo> iterator = this.getHandlerMethods().keySet().iterator();
                RequestMappingInfo requestMappingInfo;

                while (iterator.hasNext()) {
                    requestMappingInfo = iterator.next();
                    Set<String> patterns = requestMappingInfo.getPatternsCondition().getPatterns();

                    for (String url : patterns) {
                        String u = pattern.matcher(url).replaceAll("{}");
                        bootPaths.add(u);
                    }
                }
            }

            return bootPaths;
        }

        @Override
        public void unregisterMapping(RequestMappingInfo mapping) {
            // Any exception reaches the caller, and the mapping is then left unchanged.
            try {
                Set<String> urls = new HashSet<>();
                Set<String> patterns = mapping.getPatternsCondition().getPatterns();
                for (String url : patterns) {
                    String u = pattern.matcher(url).replaceAll("{}");
                    urls.add(u);
                }
                // A mapping sharing any normalized pattern with a boot path is not removed, so
                // startup endpoints stay in place.
                if (!getBootPaths().stream().anyMatch(urls::contains)) {
                    super.unregisterMapping(mapping);
                }
            } catch (Exception e) {
                throw e;
            }
        }

        @Override
        public void registerMapping(RequestMappingInfo mapping, Object handler, Method method) {
            try {
                Set<String> urls = new HashSet<>();
                Set<String> patterns = mapping.getPatternsCondition().getPatterns();
                for (String url : patterns) {
                    String u = pattern.matcher(url).replaceAll("{}");
                    urls.add(u);
                }
                // A colliding mapping is dropped without error, for example registering
                // /users/{uid} when /users/{id} existed at startup.
                if (!getBootPaths().stream().anyMatch(urls::contains)) {
                    super.registerMapping(mapping, handler, method);
                }
            } catch (Exception e) {
                throw e;
            }
        }
    }

}
