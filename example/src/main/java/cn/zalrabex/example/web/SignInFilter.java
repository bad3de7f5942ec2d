package cn.zalrabex.example.web;

import cn.zalrabex.util.security.AuthUser20Impl;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Sign-in stand-in: no sign-in service is run here. The signed-in user is the user-info JSON of
 * the request header X-User, signed into Spring Security's context for this request; the
 * request's srf* headers are then applied to it. A request without it is refused.
 */
@Component
public class SignInFilter extends OncePerRequestFilter {

    public static final String USER_HEADER = "X-User";

    @Autowired
    ObjectMapper objectMapper;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain) throws ServletException, IOException {
        String userInfo = request.getHeader(USER_HEADER);
        if (!StringUtils.hasText(userInfo)) {
            response.sendError(HttpStatus.UNAUTHORIZED.value(), "未登录");
            return;
        }
        AuthUser20Impl user = objectMapper.readValue(userInfo, AuthUser20Impl.class);
        user.readHeader(true);
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities()));
        try {
            chain.doFilter(request, response);
        } finally {
            SecurityContextHolder.clearContext();
        }
    }
}
